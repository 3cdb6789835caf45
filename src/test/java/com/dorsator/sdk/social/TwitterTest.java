/*
 * Checks Twitter login from the account page, sharing through a chooser, and the install share
 * that posts a message off the main thread. resetTwitter clears the static state of TwitterLogin,
 * TwitterShare and TwitterAuthClient and empties TwitterApi.posted. That way each test starts with
 * no earlier login or post.
 */
package com.dorsator.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.demo.SocialPhone;
import com.dorsator.sdk.login.TwitterLogin;
import com.dorsator.sdk.share.TwitterShare;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.twitter.sdk.TwitterApi;
import com.twitter.sdk.TwitterAuthClient;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwitterTest extends SocialTest {

    @Before
    public void resetTwitter() {
        Phone.resetStatics(TwitterLogin.class, TwitterShare.class, TwitterAuthClient.class);
        TwitterApi.posted.clear();
    }

    /**
     * Opens the login page and calls its twitterLogin with a JS callback. It answers the started
     * Twitter activity with resultCode and key=value extras, and returns the javascript: callback.
     */
    private String twitterLogin(DemoActivity game, int resultCode, String... extras) {
        game.gameBegin.openLogin(game, game.listener);
        Phone.idle();
        WebViewDialog login = Phone.topWebDialog();
        Phone.page(login, "twitterLogin", Phone.FUNCTION);
        SocialPhone.answer(game, resultCode, extras);
        return pageCallback(Phone.webViewOf(login));
    }

    @Test
    public void pageTwitterLoginGivesThePageTheSession() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.TWITTER);
        // user_id, screen_name, token and secret come back to the page as uid, name, token and
        // secret under status 1.
        assertEquals("javascript:GBAccount.callback(0,false,1,\"{'uid':'7', 'name':'alice', 'token':'tk', 'secret':'ts'}\");",
                twitterLogin(game, Activity.RESULT_OK, "user_id=7", "screen_name=alice", "token=tk", "secret=ts"));
    }

    @Test
    public void loginFailuresGiveThePageTheReason() {
        DemoActivity game = game();
        // All three failures give status 0 with a reason: the app missing, a cancel, or an error
        // extra, which wins over the token sent with it.
        assertEquals("javascript:GBAccount.callback(0,false,0,\"Twitter app not installed\");",
                twitterLogin(game, Activity.RESULT_OK));
        SocialPhone.install(SocialPhone.TWITTER);
        assertEquals("javascript:GBAccount.callback(0,false,0,\"authorization canceled\");",
                twitterLogin(game, Activity.RESULT_CANCELED));
        assertEquals("javascript:GBAccount.callback(0,false,0,\"access denied\");",
                twitterLogin(game, Activity.RESULT_OK, "error=access denied", "token=tk"));
    }

    @Test
    public void sendShareOpensTwitterWithTheText() {
        DemoActivity game = game();
        SocialPhone.install(SocialPhone.LINE);
        SocialPhone.install(SocialPhone.TWITTER);
        // Line is installed as well, so the check shows the inner intent is bound to Twitter's
        // package and carries the text, not the title.
        TwitterShare.sendShare(game, "My score", "I scored 900!");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, SocialPhone.TWITTER, "I scored 900!"),
                Arrays.asList(chooser.getAction(), share.getPackage(), share.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void installSharePostsTheMessageOffTheMainThread() {
        DemoActivity game = game();
        // The second call, with an empty consumer key, posts nothing. settle(200) after the first
        // post gives a late second one time to show up. Posts are recorded as key||message.
        TwitterShare.SendInstallShare(game, "I installed the game", "consumer-1");
        TwitterShare.SendInstallShare(game, "no key", "");
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TwitterApi.posted.isEmpty();
            }
        }, 2000));
        Phone.settle(200);
        assertEquals(Arrays.asList("consumer-1||I installed the game"), TwitterApi.posted);
    }
}
