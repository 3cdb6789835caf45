/*
 * Tests stats requests and the pay page. Stats are sent at start-up, on SDK calls and as the
 * activity is torn down, and are checked by action, user and server. charge opens the pay page
 * with the order in its URL and reports the page's result to afterClose. A hidden pay page shows a
 * loading dialog until it loads, and the page can set hidePayPage so that it lasts past a reset.
 */
package com.dorsator.sdk;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.webdialog.ChargeDialog;
import com.dorsator.sdk.webdialog.ChargeDialogListener;
import com.dorsator.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stats and the pay page. */
public class StatsAndPayTest extends SdkTest {

    /**
     * Actions of all stats requests, in the order the server got them.
     */
    private List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (StubServer.Request r : server.requests("/api/stats")) {
            actions.add(r.param("action"));
        }
        return actions;
    }

    @Test
    public void statsCarryTheActionAndUserAndFollowTheLifecycle() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity game = controller.get();
        // Waits for the three start-up stats before the test adds its own.
        Phone.waitForRequests("/api/stats", 3);
        SDKUtil.saveUser(game, 5, "dee", "tok-5");
        game.gameBegin.gameReady(game);
        Map<String, String> server7 = new HashMap<String, String>();
        server7.put("serverId", "7");
        // The "action" entry is ignored; play still sends action "play".
        server7.put("action", "ignored");
        game.gameBegin.play(game, server7);
        GameBegin.stats(game, "custom", null, game.listener);
        // Tearing the activity down sends the hangup and exit stats.
        controller.pause().stop().destroy();
        // Waits up to 10 s; the asserts below fail if the wait ran out.
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return actions().containsAll(Arrays.asList("ready", "play", "custom", "hangup", "exit"))
                        && !DemoActivity.calls.isEmpty();
            }
        }, 10000);

        assertTrue(actions().containsAll(Arrays.asList("apps", "launch", "wakeup", "ready", "play", "custom",
                "hangup", "exit")));
        StubServer.Request play = null;
        for (StubServer.Request r : server.requests("/api/stats")) {
            // Keeps the last play request in the log.
            play = "play".equals(r.param("action")) ? r : play;
        }
        assertEquals("5", play.param("uid"));
        assertEquals("7", play.param("serverId"));
        assertTrue(server.signatureOk(play));
        assertEquals("7", GameBegin.serverId);
        // The listener got afterStats with a JSON status of true.
        assertTrue(DemoActivity.calls.get(0).startsWith("afterStats({\"status\":true"));
    }

    @Test
    public void chargeOpensThePayPageAndReportsTheResultOnClose() {
        DemoActivity game = startGame();
        SDKUtil.saveUser(game, 5, "dee", "tok-5");
        // One-element array, so that the anonymous listener can store the result.
        final String[] closed = new String[1];
        game.gameBegin.charge("gem1", 2, "order-1", new ChargeDialogListener() {
            @Override
            public void afterClose(String result) {
                closed[0] = result;
            }
        });

        ChargeDialog page = (ChargeDialog) Phone.topWebDialog();
        Uri url = Uri.parse(Phone.webViewOf(page).getUrl());
        assertTrue(url.toString().startsWith(SDKUtil.URL_PAY_PAGE + "?"));
        assertEquals("5", url.getQueryParameter("uid"));
        // serverId is 0 because play was never called in this test.
        assertEquals("0", url.getQueryParameter("serverId"));
        assertEquals("gem1", url.getQueryParameter("productId"));
        assertEquals("2", url.getQueryParameter("quantity"));
        assertEquals("order-1", url.getQueryParameter("callback"));

        // Sets the result first, then closes; afterClose receives "paid" and the page leaves the
        // window list.
        Phone.page(page, "setTopupResult", "paid");
        Phone.page(page, "closeWindow");
        assertEquals("paid", closed[0]);
        assertFalse(Phone.windows().contains(page));
    }

    @Test
    public void aHiddenPayPageShowsALoadingDialogUntilLoaded() throws Exception {
        // configWith throws if the config lacks this exact text.
        configWith("\"hidePayPage\":false", "\"hidePayPage\":true");
        DemoActivity game = startGame();
        game.gameBegin.charge("gem1", 1, "order-2");

        ChargeDialog page = null;
        // Keeps the last ChargeDialog among the open windows.
        for (View window : Phone.windows()) {
            if (window instanceof ChargeDialog) {
                page = (ChargeDialog) window;
            }
        }
        assertEquals(View.GONE, page.getVisibility());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView webView = Phone.webViewOf(page);
        // Calls the client's onPageFinished directly to simulate the load, which dismisses the
        // loading dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void thePageChoiceToHideThePayPageOutlivesTheConfig() {
        DemoActivity game = startGame();
        game.gameBegin.charge("gem1", 1, "order-3");
        Phone.page(Phone.topWebDialog(), "setHidePayPage", true);
        // The page gets a JSON reply with code 200 and the stored value.
        assertEquals("{\"code\":200,\"result\":true}", Phone.page(Phone.topWebDialog(), "isHidePayPage"));

        // resetSdk restores the config and statics, yet the page's choice stays true after a fresh
        // start.
        resetSdk();
        startGame();
        assertTrue(GameBegin.hidePayPage);
    }
}
