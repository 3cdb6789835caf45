/*
 * Checks sharing from the float menu's web page and from InstagramShare. The page's share call
 * targets an installed app by package, Instagram photo and video go through a chooser, and the
 * WeChat calls hand the page WeChat's answer. Page tests open the share page in a web dialog and
 * call a page function through Phone.page. They then check the JSON returned at once, the intent
 * the game started, or the javascript: callback loaded into the dialog's web view.
 */
package com.dorsator.sdk.social;

import android.content.Intent;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.demo.SocialPhone;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.share.InstagramShare;
import com.dorsator.sdk.webdialog.WebViewDialog;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends SocialTest {

    /** The float menu's page (a GBFloat web dialog). */
    private WebViewDialog floatPage(DemoActivity game) {
        WebViewDialog.openWebViewDialog(game, 3, SDKUtil.URL_BASE + "/pages/share");
        Phone.idle();
        return Phone.topWebDialog();
    }

    @Test
    public void pageShareOpensTheChosenApp() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.INSTAGRAM);
        SocialPhone.install(SocialPhone.LINE);
        assertEquals("{\"code\":200,\"result\":true}", Phone.page(floatPage(game), "share", "line", "Subject", "Text", "/sdcard/shot.png"));
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(SocialPhone.LINE, "Subject", "Text", "file:///sdcard/shot.png"),
                Arrays.asList(share.getPackage(), share.getStringExtra(Intent.EXTRA_SUBJECT),
                        share.getStringExtra(Intent.EXTRA_TEXT), String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    @Test
    public void pageShareWithoutTheAppAnswersFalse() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.LINE);
        // The named package is not installed, so result is false while code stays 200, and no
        // activity is started.
        assertEquals("{\"code\":200,\"result\":false}", Phone.page(floatPage(game), "share", SocialPhone.INSTAGRAM, "Subject", "Text", ""));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void instagramPhotoAndVideoOpenTheChooser() {
        DemoActivity game = game();
        InstagramShare share = new InstagramShare(game, "/sdcard/clip", "Look");
        share.photo();
        assertEquals("image/*", shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        share.video();
        Intent video = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("video/*", "Look", "file:///sdcard/clip"), Arrays.asList(video.getType(),
                video.getStringExtra(Intent.EXTRA_TEXT), String.valueOf(video.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    @Test
    public void pageWeChatShareGivesThePageWeChatsAnswer() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.WECHAT);
        WebViewDialog page = floatPage(game);
        // shareWXWeb sends WeChat a message with the config's app id, scene 1 for "timeline", and
        // the URL. The page's callback waits for answerWeChat, and WeChat's code 0 reaches the
        // page as status 0 "success".
        Phone.page(page, "shareWXWeb", "Title", "Desc", "https://share.example/demo", "timeline", Phone.FUNCTION);
        Intent sent = SocialPhone.weChatMessage();
        assertEquals(Arrays.asList("wx-demo", 1, "https://share.example/demo"),
                Arrays.asList(sent.getStringExtra("appId"), sent.getIntExtra("scene", -1), sent.getStringExtra("url")));
        SocialPhone.answerWeChat(0, null);
        assertEquals("javascript:GBFloat.callback(0,false,0,\"success\");", pageCallback(Phone.webViewOf(page)));
    }

    /**
     * Calls shareWXImage with a JS callback. A null weChatAnswer leaves WeChat unanswered. Returns
     * the callback script the page gets.
     */
    private String shareWXImage(DemoActivity game, String path, Integer weChatAnswer) {
        WebViewDialog page = floatPage(game);
        Phone.page(page, "shareWXImage", path, Phone.FUNCTION);
        if (weChatAnswer != null) {
            SocialPhone.answerWeChat(weChatAnswer, null);
        }
        return pageCallback(Phone.webViewOf(page));
    }

    @Test
    public void weChatMissingUnsendableOrCanceled() throws Exception {
        DemoActivity game = game();
        // With no WeChat the page gets -100 and nothing is sent. A path with no file behind it
        // gives -3 "send failed". A real temp file is sent, and WeChat's -2 reaches the page as
        // "cancel".
        assertEquals("javascript:GBFloat.callback(0,false,-100,\"WeChat not installed\");",
                shareWXImage(game, "/no/such.png", null));
        SocialPhone.install(SocialPhone.WECHAT);
        assertEquals("javascript:GBFloat.callback(0,false,-3,\"send failed\");", shareWXImage(game, "/no/such.png", null));
        String image = File.createTempFile("shot", ".png").getPath();
        assertEquals("javascript:GBFloat.callback(0,false,-2,\"cancel\");", shareWXImage(game, image, -2));
    }
}
