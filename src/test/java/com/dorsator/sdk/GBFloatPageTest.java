/*
 * Tests the float web dialog's page features: picking and uploading an image, failed uploads, and
 * copy and paste. openPage starts the game, opens the gallery page in the float dialog and keeps
 * that dialog. pick asks the page to upload and returns the picker activity started for result.
 * lastJs lets the main looper run briefly before reading the last script the WebView loaded.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.FilePhone;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.webdialog.GBFloat;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GBFloatPageTest extends SdkTest {
    private DemoActivity game;
    private WebViewDialog page;

    private void openPage() {
        game = startGame();
        WebViewDialog.openWebViewDialog(game, WebViewDialog.TYPE_WEBVIEW, server.baseUrl() + "/pages/gallery");
        // The opened dialog is read back from GameBegin.floatDialog.
        page = GameBegin.floatDialog;
    }

    private ShadowActivity.IntentForResult pick() {
        Phone.page(page, "uploadImage", "avatar", Phone.FUNCTION);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private static void waitForToast(final String text) {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        }, 5000));
    }

    private String lastJs() {
        // Idling 60 ms lets posted callbacks reach the WebView before its last URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        return shadowOf(Phone.webViewOf(page)).getLastLoadedUrl();
    }

    @Test
    public void thePickedImageIsPostedWithSignedParamsAndThePageCalledOnce() throws Exception {
        openPage();
        String image = FilePhone.makeImage("shot.png");
        ShadowActivity.IntentForResult picker = pick();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(SDKUtil.ACTION_UPLOAD, picker.requestCode);
        // A second upload request while one is pending starts no picker.
        assertNull(pick());

        // The picked document's URI comes back as an OK result, which starts the upload.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(FilePhone.documentUri(image))));
        assertTrue(Phone.waitForRequests("/api/upload", 1));
        StubServer.Request r = server.requests("/api/upload").get(0);
        // The upload's params are signed and carry the page's info argument, and the file is sent
        // under its own name.
        assertTrue(server.signatureOk(r));
        assertEquals("avatar", r.param("info"));
        assertEquals("shot.png", r.fileName);
        waitForToast("Upload Success!");
        String js = lastJs();
        // The page callback gets the code "200" and a result naming the file.
        assertTrue(js, js.startsWith("javascript:GBFloat.callback(0,false,\"200\",") && js.contains("shot.png"));
        Phone.webViewOf(page).loadUrl("about:blank");
        // After another URL is loaded, idling again loads no further script, so the callback ran
        // only once.
        assertEquals("about:blank", lastJs());
    }

    @Test
    public void aCancelledPickClearsThePendingUploadAndAMissingFileIsReported() {
        openPage();
        // A cancelled pick clears GBFloat.uploadCallback, so a new pick can start.
        shadowOf(game).receiveResult(pick().intent, Activity.RESULT_CANCELED, null);
        assertNull(GBFloat.uploadCallback);

        ShadowActivity.IntentForResult picker = pick();
        FilePhone.install();
        // gone.png is never written, so the returned URI names a file that does not exist.
        String gone = FilePhone.add(new File(game.getCacheDir(), "gone.png").getPath());
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(gone)));
        waitForToast("File does not exist!");
        // The missing file answers the page with code "-2" and an empty string, and nothing is
        // posted.
        assertEquals("javascript:GBFloat.callback(0,false,\"-2\",\"\");", lastJs());
        assertTrue(server.requests("/api/upload").isEmpty());
    }

    @Test
    public void anAnswerOtherThan200OrNoAnswerIsAFailedUpload() throws Exception {
        openPage();
        String image = new File(game.getCacheDir(), "a.png").getPath();
        new FileOutputStream(image).close();
        // Each URL is tried with an empty file; a non-200 answer and a URL without scheme both end
        // in the failed toast.
        for (String url : new String[]{server.baseUrl() + "/nowhere", "no-scheme"}) {
            ShadowToast.reset();
            new UploadFileTask(game, null, null).execute(image, "image/png", url, "upload");
            waitForToast("Upload failed!");
        }
    }

    @Test
    public void copyThenPasteGivesTheTextBackAndNothingCopiedGivesNull() throws Exception {
        openPage();
        // Before anything is copied, paste answers a null result.
        assertTrue(new JSONObject(Phone.page(page, "paste")).isNull("result"));
        Phone.page(page, "copy", "invite code 42");
        assertEquals("invite code 42", new JSONObject(Phone.page(page, "paste")).getString("result"));
    }
}
