package com.dorsator.sdk;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTest {

    @Test
    public void startAppliesTheConfigAndSendsLaunch() {
        DemoActivity game = startGame();

        assertEquals("1001", GameBegin.gameId);
        assertNotNull(GameBegin.deviceId);
        assertTrue(GameBegin.isHorizontal);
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
        assertEquals("launch", server.requests("/api/stats").get(1).param("action"));
        assertEquals(android.view.View.GONE, GameBegin.webViewDialog.getVisibility());
        assertTrue(Phone.webViewOf(GameBegin.webViewDialog).getUrl().startsWith(SDKUtil.URL_PREPARE));
    }

    @Test
    public void aBrokenConfigLeavesTheDefaults() {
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
