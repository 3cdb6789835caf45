package com.dorsator.sdk.social;

import android.os.Looper;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SdkTest;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.stub.server.StubServer;
import com.facebook.FacebookSdk;

import org.junit.Before;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The game started with its config applied, and waits on the page's JS and the stats. */
abstract class SocialTest extends SdkTest {

    @Before
    public void resetStandIns() {
        Phone.resetStatics(FacebookSdk.class, FloatUtil.class);
    }

    DemoActivity game() {
        DemoActivity game = startGame();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameBegin.webViewMargin != null;
            }
        });
        return game;
    }

    /** Lets the main looper's clock run until the condition holds (5 s of real time at most). */
    static boolean until(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the page's JS to be called back and returns the script loaded. */
    static String pageCallback(final WebView webView) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:");
            }
        });
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits (up to 2 s) for the stat with this action and returns the last one, or null. */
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
