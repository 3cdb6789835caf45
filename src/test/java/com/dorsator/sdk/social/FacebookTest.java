/*
 * Checks the SDK's Facebook paths on a Robolectric phone: login from the account web page, link
 * and photo sharing with their share stats, app invites, the web invite page and likes. Each test
 * starts the game through game(), then drives the SDK or its page. It answers the Facebook
 * activity the SDK started with SocialPhone.answer. It then checks what came back: the javascript:
 * URL loaded into the page, the game's recorded DemoActivity.calls, or a stat request on the stub
 * server. Facebook counts as absent until a test calls SocialPhone.install.
 */
package com.dorsator.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.demo.SocialPhone;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKInviter;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.share.FacebookNotInstalledException;
import com.dorsator.sdk.share.FacebookShare;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.stub.server.StubServer;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FacebookTest extends SocialTest {

    /**
     * Opens the login page and calls its fbLogin with a JS callback. It answers the started
     * Facebook activity with resultCode and key=value extras, and returns the javascript: callback
     * the page gets. The PROTOCOL_ACTION check proves the SDK asked for Facebook's login dialog
     * and not another action.
     */
    private String fbLogin(DemoActivity game, int resultCode, String... extras) {
        game.gameBegin.openLogin(game, game.listener);
        // Runs pending work so the dialog that openLogin shows exists before topWebDialog picks
        // it.
        Phone.idle();
        WebViewDialog login = Phone.topWebDialog();
        Phone.page(login, "fbLogin", Phone.FUNCTION);
        Intent asked = SocialPhone.answer(game, resultCode, extras);
        assertEquals("com.facebook.platform.action.request.LOGIN_DIALOG",
                asked.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        return pageCallback(Phone.webViewOf(login));
    }

    @Test
    public void pageFbLoginGivesThePageTheSession() {
        DemoActivity game = game();
        // An access_token and user_id answered with OK reach the page as status 1 with uid and
        // token in the JSON string.
        assertEquals("javascript:GBAccount.callback(0,false,1,\"{'uid':'42', 'token':'tok42'}\");",
                fbLogin(game, Activity.RESULT_OK, "access_token=tok42", "user_id=42"));
    }

    @Test
    public void loginCancelAndErrorReachThePage() {
        DemoActivity game = game();
        // A cancel gives status 0 with "user cancel".
        assertEquals("javascript:GBAccount.callback(0,false,0,\"user cancel\");", fbLogin(game, Activity.RESULT_CANCELED));
        // An error extra wins even though a token and user id come with it: status -1 with the
        // error text.
        assertEquals("javascript:GBAccount.callback(0,false,-1,\"denied\");",
                fbLogin(game, Activity.RESULT_OK, "error=denied", "access_token=t", "user_id=1"));
        // OK with no token at all also gives -1.
        assertEquals("javascript:GBAccount.callback(0,false,-1,\"login result without an access token\");",
                fbLogin(game, Activity.RESULT_OK));
    }

    @Test
    public void aSharedLinkIsReportedAsAShareStat() {
        DemoActivity game = game();
        // link starts Facebook's web share dialog for a result under ACTION_FACEBOOK_SHARE. The
        // postId in the answer ends up in the share stat next to action share and platform
        // facebook.
        new FacebookShare(game).link("Title", "Desc", "https://img.example/a.png", "https://share.example/demo");
        assertEquals(SDKUtil.ACTION_FACEBOOK_SHARE, shadowOf(game).peekNextStartedActivityForResult().requestCode);
        Intent asked = SocialPhone.answer(game, Activity.RESULT_OK, "postId=post-7");
        assertEquals("com.facebook.platform.WEB_DIALOG", asked.getAction());
        StubServer.Request stat = stat("share");
        assertEquals(Arrays.asList("share", "facebook", "post-7"),
                Arrays.asList(stat.param("action"), stat.param("platform"), stat.param("postId")));
    }

    @Test
    public void photoNeedsTheAppAndAnUnpostedShareSendsNoStat() {
        DemoActivity game = game();
        try {
            // Without the Facebook app, photo throws FacebookNotInstalledException instead of
            // starting anything.
            new FacebookShare(game).photo("/no/such.png");
            fail("photo shared without the Facebook app");
        } catch (FacebookNotInstalledException expected) {
        }
        SocialPhone.install(SocialPhone.FACEBOOK);
        // Once installed, photo sends its intent to the Facebook package itself. An OK answer
        // without a postId sends no share stat, so stat gives null after its 2 s wait.
        new FacebookShare(game).photo("/no/such.png");
        Intent asked = SocialPhone.answer(game, Activity.RESULT_OK);
        assertEquals(SocialPhone.FACEBOOK, asked.getPackage());
        assertNull(stat("share"));
    }

    @Test
    public void inviteGivesAfterFBInvite() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.FACEBOOK);
        // invite passes the app link from the game's facebook config as app_link_url and tells the
        // game afterFBInvite(success).
        game.gameBegin.invite(game, game.listener);
        Intent asked = SocialPhone.answer(game, Activity.RESULT_OK);
        assertEquals("https://facebook.example/applink",
                asked.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("app_link_url"));
        assertEquals(Arrays.asList("afterFBInvite(success)"), DemoActivity.calls);
    }

    @Test
    public void inviteWithoutTheFacebookConfigOrAnEarlierInvite() throws Exception {
        // With the config's facebook key replaced by fb, there is no app link, so app_link_url is
        // null yet the invite still succeeds. The onActivityResult with request code 0 and no
        // data, sent before any invite, adds no call, as the single recorded afterFBInvite shows.
        configWith("\"facebook\":", "\"fb\":");
        DemoActivity game = game();
        GameBegin.onActivityResult(0, Activity.RESULT_OK, null);
        SocialPhone.install(SocialPhone.FACEBOOK);
        game.gameBegin.invite(game, game.listener);
        Intent asked = SocialPhone.answer(game, Activity.RESULT_OK);
        assertNull(asked.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("app_link_url"));
        assertEquals(Arrays.asList("afterFBInvite(success)"), DemoActivity.calls);
    }

    @Test
    public void inviteCancelErrorAndNoApp() {
        DemoActivity game = game();
        // With no app installed the invite starts nothing, so answer gives null and the game gets
        // no call. After install, a cancel gives afterFBInvite(canceled), and an error extra
        // arrives as a FacebookException carrying its text.
        game.gameBegin.invite(game, game.listener);
        assertNull(SocialPhone.answer(game, Activity.RESULT_OK));
        SocialPhone.install(SocialPhone.FACEBOOK);
        game.gameBegin.invite(game, game.listener);
        SocialPhone.answer(game, Activity.RESULT_CANCELED);
        game.gameBegin.invite(game, game.listener);
        SocialPhone.answer(game, Activity.RESULT_OK, "error=no friends");
        assertEquals(Arrays.asList("afterFBInvite(canceled)", "afterFBInvite(com.facebook.FacebookException: no friends)"),
                DemoActivity.calls);
    }

    @Test
    public void sdkInviterOpensTheWebInvitePage() {
        DemoActivity game = game();
        // Opens a web dialog on the Facebook invite URL, with the given value as the callback
        // query parameter. The page's closeWindow answers null.
        SDKInviter.invite(game, "reward-1");
        Phone.idle();
        String url = Phone.webViewOf(Phone.topWebDialog()).getUrl();
        assertTrue(url, url.startsWith(SDKUtil.URL_INVITE_FACEBOOK + "?") && url.contains("callback=reward-1"));
        assertNull(Phone.page(Phone.topWebDialog(), "closeWindow"));
    }

    @Test
    public void aLikeGivesAfterFBLikeAndALikeStatWithTheGesture() {
        DemoActivity game = game();
        // The fans page URL comes from the config. A like answered as liked with gesture "like" is
        // sent both as a like stat with isLike 1 and to the game as afterFBLike.
        assertEquals("https://facebook.example/demo", GameBegin.getFBFansPage());
        SocialPhone.like(game, true, "like");
        StubServer.Request stat = stat("like");
        assertEquals(Arrays.asList("like", "1", "like"),
                Arrays.asList(stat.param("action"), stat.param("isLike"), stat.param("userGesture")));
        assertEquals(Arrays.asList("afterFBLike(liked, like)"), DemoActivity.calls);
    }
}
