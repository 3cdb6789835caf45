/*
 * Checks the update check: when the server reports a newer version a dialog with store, download,
 * later and ignore buttons appears, and otherwise the activity's listener gets
 * afterCheckUpload(false). Each test sets server properties before startGame, then calls check,
 * which starts a check and waits up to five seconds for either the dialog or an exact count of
 * listener calls. Button taps are verified through Robolectric's record of started activities and
 * DemoActivity.calls.
 */
package com.dorsator.sdk;

import android.widget.Button;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends SdkTest {
    private DemoActivity game;

    /**
     * With dialog true the wait ends once the dialog shows; with false it needs DemoActivity.calls
     * to hold exactly calls entries.
     */
    private void check(final boolean dialog, final int calls) {
        game.gameBegin.checkUpdate(game, game.listener);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() { return dialog ? SDKUpdater.isShowing() : DemoActivity.calls.size() == calls; }
        }, 5000));
    }

    /**
     * Returns null when no button with that id is found, which is how the forced test sees hidden
     * buttons.
     */
    private static String text(String id) {
        Button b = (Button) Phone.find(id);
        return b == null ? null : b.getText().toString();
    }

    @Test
    public void theDialogOffersEachButtonAndLaterAndIgnoreCloseIt() {
        game = startGame();
        check(true, 0);
        assertEquals(Arrays.asList("Store", "Download", "Later", "Ignore"),
                Arrays.asList(text("btn_gp"), text("btn_download"), text("btn_later"), text("btn_ignore")));
        Phone.tap("btn_gp");
        assertEquals(SDKUpdater.GP_URL + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
        Phone.tap("btn_download");
        assertEquals(server.baseUrl() + "/download/demo.apk", shadowOf(game).getNextStartedActivity().getDataString());
        // The store and download buttons only start activities; the dialog stays open.
        assertTrue(SDKUpdater.isShowing());

        Phone.tap("btn_later");
        assertFalse(SDKUpdater.isShowing());
        // Later closes the dialog and reports false once, so the next check that shows the dialog
        // makes one call.
        assertEquals(Arrays.asList("afterCheckUpload(false)"), DemoActivity.calls);
        check(true, 1);
        Phone.tap("btn_ignore");
        assertFalse(SDKUpdater.isShowing());
        assertEquals(2, DemoActivity.calls.size());
        // After Ignore, the same version no longer shows the dialog: the third check reports false
        // directly, bringing the count to three.
        check(false, 3);
        assertEquals("afterCheckUpload(false)", DemoActivity.calls.get(2));
    }

    @Test
    public void forceNowHidesLaterAndIgnoreAndAsksEvenWhenIgnored() {
        server.settings().setProperty("update.force", "2");
        // With the download text empty, the download button is absent as well as later and ignore.
        server.settings().setProperty("update.text.download", "");
        game = startGame();
        // The current version is marked ignored first, and the forced update still shows the
        // dialog.
        game.getSharedPreferences(SDKUtil.GB_UPDATE, 0).edit().putString(SDKUpdater.KEY_IGNORE, GameBegin.gameVersion).commit();
        check(true, 0);
        assertEquals(Arrays.asList("Store", null, null, null),
                Arrays.asList(text("btn_gp"), text("btn_download"), text("btn_later"), text("btn_ignore")));
        SDKUpdater.dismiss();
        Phone.idle();
        // Dismissing the forced dialog reports true instead of false.
        assertEquals(Arrays.asList("afterCheckUpload(true)"), DemoActivity.calls);
    }

    @Test
    public void noNewerVersionGivesFalse() {
        server.settings().setProperty("update.version", "1.0");
        game = startGame();
        check(false, 1);
        // The game sends its version as gameVr; the server's version equals it, so no newer
        // version is found.
        assertEquals("1.0", server.requests("/api/update").get(0).param("gameVr"));
        assertEquals(Arrays.asList("afterCheckUpload(false)"), DemoActivity.calls);
    }

    @Test
    public void aFailedCheckGivesFalse() {
        serviceDown("/api/update");
        game = startGame();
        check(false, 1);
        assertEquals(Arrays.asList("afterCheckUpload(false)"), DemoActivity.calls);
    }
}
