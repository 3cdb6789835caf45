/*
 * Checks APK expansion support: GameBegin.apkExpansion hands an ExpansionSupporter to ObbPhone's
 * listener, taking the public key from the config or from /api/base64, and execute either
 * validates OBB files on disk by size and MD5 or starts the downloader service when one is
 * missing. OBB specs are strings of the form "type:version:size:md5", several joined by commas.
 * Listener callbacks are recorded as strings in DemoActivity.calls, which waitForCall polls and
 * calls filters by prefix. resetExpansion resets the expansion statics and installs the service
 * before each test.
 */
package com.dorsator.sdk.expansion;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.ObbPhone;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SdkTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpansionTest extends SdkTest {
    private DemoActivity game;

    @Before
    public void resetExpansion() {
        Phone.resetStatics(ExpansionSupporter.class, ExpansionDownloaderService.class, ObbPhone.class);
        ObbPhone.installService();
    }

    @Test
    public void apkExpansionTakesTheKeyFromTheConfig() throws Exception {
        // The config's empty base64 entry is replaced by cfg-key; the finally removes the override
        // even when startup fails, so later startGame calls get the default config.
        server.settings().setProperty("config.json",
                server.fragment("config").replace("\"base64\":\"\"", "\"base64\":\"cfg-key\""));
        try {
            game = startGame();
        } finally {
            server.settings().remove("config.json");
        }
        // With the key in the config, apkExpansion makes no /api/base64 request.
        GameBegin.apkExpansion(game, new ObbFile[0], ObbPhone.expansionListener());
        assertNotNull(ObbPhone.supporter);
        assertEquals("cfg-key", ExpansionDownloaderService.BASE64_PUBLIC_KEY);
        assertTrue(server.requests("/api/base64").isEmpty());
    }

    @Test
    public void apkExpansionFetchesTheKeyWhenTheConfigHasNone() {
        game = startGame();
        assertNotNull(supporter(new ObbFile[0]));
        // With no key in the config, exactly one /api/base64 request supplies it.
        assertEquals(server.setting("google.base64Key"), ExpansionDownloaderService.BASE64_PUBLIC_KEY);
        assertEquals(1, server.requests("/api/base64").size());
    }

    @Test
    public void executeWithTheObbMissingStartsTheDownloadWhichIsRefused() {
        game = startGame();
        // The main OBB in this spec is not on disk, so execute starts the service once, and the
        // listener reports state 2 and then 15.
        supporter(ObbPhone.obbFiles("main:1:100:abc")).addDownloadListener(ObbPhone.downloadListener()).execute();
        assertEquals(1, ObbPhone.runStartedServices());
        waitForCall("onDownloadStateChanged(15)");
        assertEquals(Arrays.asList("onDownloadStateChanged(2)", "onDownloadStateChanged(15)"), calls("onDownload"));
    }

    @Test
    public void executeWithTheObbPresentValidatesItsMd5() throws Exception {
        // makeObb writes a real OBB holding a.txt and returns its spec, so the file is present and
        // is validated without starting the service.
        String obb = ObbPhone.makeObb("main", 3, "a.txt=hello");
        game = startGame();
        supporter(ObbPhone.obbFiles(obb)).addValidationListener(ObbPhone.validationListener()).execute();
        waitForCall("validation.onPostExecute(true)");
        assertEquals(Arrays.asList("validation.onPreExecute()", "validation.onProgressUpdate(0)",
                "validation.onProgressUpdate(100)", "validation.onPostExecute(true)"), calls("validation"));
        assertEquals(0, ObbPhone.runStartedServices());
    }

    @Test
    public void aWrongMd5FailsAndAWrongSizeCountsAsMissing() throws Exception {
        String main = ObbPhone.makeObb("main", 3, "a.txt=hello");
        String[] patch = ObbPhone.makeObb("patch", 4, "a.txt=patched").split(":");
        game = startGame();
        // The main file is correct and the patch has the right size but a wrong MD5.
        ObbFile[] wrongMd5 = ObbPhone.obbFiles(main + ",patch:4:" + patch[2] + ":0123456789abcdef0123456789abcdef");
        new ExpansionSupporter(game, "k", wrongMd5).addValidationListener(ObbPhone.validationListener()).execute();
        waitForCall("validation.onPostExecute(false)");
        // Progress goes 0, then 50 after the first of two files, and stops with false at the
        // second, never reaching 100.
        assertEquals(Arrays.asList("validation.onPreExecute()", "validation.onProgressUpdate(0)",
                "validation.onProgressUpdate(50)", "validation.onPostExecute(false)"), calls("validation"));

        DemoActivity.calls.clear();
        String[] f = main.split(":");
        // The size is one byte too large, so the main file counts as missing: no validation call
        // is made and the downloader service starts.
        ObbFile[] wrongSize = ObbPhone.obbFiles("main:3:" + (Long.parseLong(f[2]) + 1) + ":" + f[3]);
        new ExpansionSupporter(game, "k", wrongSize).addValidationListener(ObbPhone.validationListener())
                .addDownloadListener(ObbPhone.downloadListener()).execute();
        assertTrue(calls("validation").isEmpty());
        assertEquals(1, ObbPhone.runStartedServices());
    }

    @Test
    public void unZipWritesTheEntriesAndSkipsThoseOutsideTheFolder() throws Exception {
        game = startGame();
        File out = new File(game.getFilesDir(), "res");
        // Neither OBB exists yet, so the first unZip reports false.
        ExpansionSupporter supporter = supporter(ObbPhone.obbFiles("main:1:0:x,patch:2:0:x"));
        supporter.unZip(out.getPath(), ObbPhone.unzipListener());
        waitForCall("unzip.onPostExecute(false)");

        // The last two entries resolve outside the output folder, e.g. "dir/../../evil2.txt"
        // climbs above res into the files folder, so they must be skipped.
        ObbPhone.makeObb("main", 1, "dir/;dir/a.txt=main a;b.txt=main b;../evil.txt=bad;dir/../../evil2.txt=bad");
        ObbPhone.makeObb("patch", 2, "b.txt=patch b");
        supporter.unZip(out.getPath(), ObbPhone.unzipListener());
        waitForCall("unzip.onPostExecute(true)");
        assertEquals("main a", read(new File(out, "dir/a.txt")));
        // b.txt holds the patch text, so the patch is unpacked after the main file and overwrites
        // it.
        assertEquals("patch b", read(new File(out, "b.txt")));
        assertFalse(new File(game.getFilesDir(), "evil.txt").exists());
        assertFalse(new File(game.getFilesDir(), "evil2.txt").exists());
    }

    @Test
    public void getExpansionFilesListsTheMainObb() throws Exception {
        String main = ObbPhone.makeObb("main", 5, "a.txt=x");
        game = startGame();
        String pkg = game.getPackageName();
        String[] files = supporter(ObbPhone.obbFiles(main)).getExpansionFiles();
        assertEquals(1, files.length);
        // The path has the form Android/obb/<package>/main.<version>.<package>.obb, here with
        // version 5.
        assertTrue(files[0], files[0].endsWith("/Android/obb/" + pkg + "/main.5." + pkg + ".obb"));
    }

    @Test
    public void pauseAndContinueReachTheService() {
        game = startGame();
        ExpansionSupporter supporter = supporter(ObbPhone.obbFiles("main:1:100:abc"));
        supporter.addDownloadListener(ObbPhone.downloadListener()).execute();
        ObbPhone.runStartedServices();
        waitForCall("onDownloadStateChanged(15)");
        DemoActivity.calls.clear();
        // Pausing gives state 7; continuing gives 2 and then 15 again, as in the first start.
        supporter.pauseDownload();
        waitForCall("onDownloadStateChanged(7)");
        supporter.continueDownload();
        waitForCall("onDownloadStateChanged(15)");
        assertEquals(Arrays.asList("onDownloadStateChanged(7)", "onDownloadStateChanged(2)",
                "onDownloadStateChanged(15)"), calls("onDownload"));
    }

    @Test
    public void lifecycleConnectsDisconnectsAndClearsTheSupporter() {
        game = startGame();
        ExpansionSupporter first = supporter(ObbPhone.obbFiles("main:1:100:abc"));
        ShadowApplication app = shadowOf(game.getApplication());
        // Making the supporter binds one service connection; onStop unbinds it and onStart binds
        // it again, after which a pause still reaches the service.
        assertEquals(1, app.getBoundServiceConnections().size());
        GameBegin.onStop(game);
        assertEquals(0, app.getBoundServiceConnections().size());
        GameBegin.onStart(game);
        assertEquals(1, app.getBoundServiceConnections().size());
        first.addDownloadListener(ObbPhone.downloadListener()).pauseDownload();
        waitForCall("onDownloadStateChanged(7)");

        GameBegin.onDestroy(game);
        // onDestroy clears GameBegin.expansionSupporter; ObbPhone.supporter is reset too so that
        // supporter() waits for a new instance, which must differ from the first.
        assertNull(GameBegin.expansionSupporter);
        ObbPhone.supporter = null;
        assertNotSame(first, supporter(ObbPhone.obbFiles("main:2:100:abc")));
    }

    private ExpansionSupporter supporter(ObbFile[] obbs) {
        GameBegin.apkExpansion(game, obbs, ObbPhone.expansionListener());
        // The listener may set ObbPhone.supporter after apkExpansion returns, so this polls up to
        // 5000 ms.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ObbPhone.supporter != null;
            }
        }, 5000));
        return ObbPhone.supporter;
    }

    private static void waitForCall(final String call) {
        assertTrue(call, Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DemoActivity.calls.contains(call);
            }
        }, 5000));
    }

    private static List<String> calls(String prefix) {
        List<String> out = new ArrayList<String>();
        // A copy is iterated so that a callback added meanwhile cannot break the loop.
        for (String call : new ArrayList<String>(DemoActivity.calls)) {
            if (call.startsWith(prefix)) {
                out.add(call);
            }
        }
        return out;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
