package com.dorsator.sdk.social;

import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SdkTest;
import com.dorsator.stub.server.StubServer;
import com.facebook.FacebookSdk;

import org.junit.Before;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The game started with its config applied, and waits on the page's JS and the stats. */
abstract class SocialTest extends SdkTest {

    @Before
    public void resetFacebookSdk() {
        Phone.resetStatics(FacebookSdk.class);
    }

    DemoActivity game() {
        DemoActivity game = startGame();
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameBegin.webViewMargin != null;
            }
        }, 5000);
        return game;
    }

    /** Waits for the page's JS to be called back and returns the script loaded. */
    static String pageCallback(final WebView webView) {
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:");
            }
        }, 5000);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits (up to 2 s) for a stat with this action and returns the last one, or null. */
    static StubServer.Request stat(final String action) {
        final StubServer.Request[] found = new StubServer.Request[1];
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StubServer.Request r : Phone.server().requests("/api/stats")) {
                    if (action.equals(r.param("action"))) {
                        found[0] = r;
                    }
                }
                return found[0] != null;
            }
        }, 2000);
        return found[0];
    }
}
