/*
 * Tests SDK start-up through GameBegin. A normal start applies each config field to statics and
 * third-party SDKs and sends stats. A second instance refetches the config but keeps the first
 * one's state. A wrong secret gets an unsigned, refused config, and unreadable config JSON leaves
 * the defaults.
 */
package com.dorsator.sdk;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTest {

    @Test
    public void startAppliesTheConfigAndSendsLaunch() {
        DemoActivity game = startGame();

        assertEquals("1001", GameBegin.gameId);
        assertNotNull(GameBegin.deviceId);
        assertTrue(GameBegin.isHorizontal);
        // Four margins, taken from the config.
        assertEquals(Arrays.asList("10", "20", "10", "20"), GameBegin.webViewMargin);
        assertFalse(GameBegin.hidePayPage);
        assertTrue(GameBegin.checkFortumo);
        assertEquals("wx-demo", GameBegin.WXAppId);
        assertEquals("af-dev-key", AppsFlyerLib.getInstance().devKey);
        assertEquals("https://facebook.example/demo", GameBegin.getFBFansPage());
        assertTrue(FacebookSdk.isInitialized());
        Tracker tracker = GameBegin.tracker;
        assertEquals(120, tracker.sessionTimeout);
        assertEquals("demo", tracker.hits.get(0).get("&cs"));
        assertTrue(SDKUtil.getDataBoolean(game, "printLog", false));
        // Two stats requests arrive in no fixed order, so launch may be either of them.
        assertTrue(Phone.waitForRequests("/api/stats", 2));
        assertTrue("launch".equals(server.requests("/api/stats").get(0).param("action"))
                || "launch".equals(server.requests("/api/stats").get(1).param("action")));
        // The prepare page is loaded but kept hidden.
        assertEquals(android.view.View.GONE, GameBegin.webViewDialog.getVisibility());
        assertTrue(Phone.webViewOf(GameBegin.webViewDialog).getUrl().startsWith(SDKUtil.URL_PREPARE));
    }

    @Test
    public void aNewInstanceFetchesTheConfigAgainWithoutAPreparePage() {
        DemoActivity game = startGame();
        WebViewDialog prepare = GameBegin.webViewDialog;
        GameBegin renewed = GameBegin.getNewInstance(game, "2002", "other-secret", GameBegin.GAME_TYPE_SINGLE,
                GBLanguage.JA, false, false);
        Phone.waitForRequests("/api/config", 2);

        assertNotSame(game.gameBegin, renewed);
        assertSame(prepare, GameBegin.webViewDialog);
        assertEquals("1001", GameBegin.gameId);
        assertEquals(GameBegin.GAME_TYPE_NET, GameBegin.gameType);
        // The second config request still passes the server's signature check.
        assertTrue(server.signatureOk(server.requests("/api/config").get(1)));
    }

    @Test
    public void requestsSignedWithAnotherSecretAreRefused() {
        // A bare Activity hosts the SDK here, with a secret the server does not accept.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GameBegin.getInstance(host, "1001", "not-the-secret", GBLanguage.EN, false, false);
        Phone.waitForRequests("/api/config", 1);
        Phone.settle(300);

        // The request fails the check, so no config is applied and the defaults stay.
        assertFalse(server.signatureOk(server.requests("/api/config").get(0)));
        assertFalse(GameBegin.isHorizontal);
        assertNull(GameBegin.WXAppId);
    }

    @Test
    public void aBrokenConfigLeavesTheDefaults() {
        // config.raw makes the server answer with this unreadable text; finally removes it even
        // when an assertion fails.
        server.settings().setProperty("config.raw", "{not json");
        try {
            startGame();
            assertFalse(GameBegin.isHorizontal);
            assertTrue(GameBegin.hidePayPage);
            assertNull(GameBegin.webViewMargin);
        } finally {
            server.settings().remove("config.raw");
        }
    }
}
