/*
 * Checks that GameBegin's track calls fan out to AppsFlyer, Facebook and TyrantDB, and that play
 * and lifecycle calls send user, server, stop and resume records to the analytics server.
 * resetTrackers empties the shared static event lists before each test, so the positional checks
 * see only that test's events. The event and record helpers parse the JSON records the server
 * collected: event polls up to five seconds for a name and identify pair, while record reads one
 * request by index without waiting.
 */
package com.dorsator.sdk;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.stub.server.AnalyticsEndpoint;
import com.dorsator.stub.server.StubServer;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import unnamed.TyrantDbTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TrackingTest extends SdkTest {

    @Before
    public void resetTrackers() {
        // These trackers keep events in statics that outlive a test, so they are emptied here;
        // without this, index checks such as events.get(10) would count entries from earlier
        // tests.
        Phone.resetStatics(TyrantDbTracker.class);
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.events.clear();
        AdWordsConversionReporter.reported.clear();
    }

    @Test
    public void trackCallsReachAppsFlyerFacebookAndTyrantDb() throws Exception {
        DemoActivity game = startGame();
        // record does not wait, so the first identify request must have arrived before index 0 is
        // read.
        Phone.waitForRequests("/analytics/identify", 1);
        JSONObject device = record("/analytics/identify", 0);
        assertEquals("tdb-demo", device.getString("index"));
        assertEquals("demo", device.getJSONObject("properties").getString("channel"));
        // Facebook events logged during startup are dropped, so the list checked below holds only
        // the events from the nine track calls.
        AppEventsLogger.events.clear();

        GameBegin gb = game.gameBegin;
        gb.trackEvent("boss", Collections.<String, Object>singletonMap("hp", 5));
        gb.trackLevel(3);
        gb.trackPurchaseSuccess("gem1", "4.99", "100");
        gb.trackPurchaseClick("gem1", "4.99", "100");
        gb.trackCreation("hero");
        gb.trackTutorialCompletion();
        gb.trackUpdate("v2");
        gb.trackResDownload();
        gb.trackBarrier();
        // The resDownload event's DLType follows the network type, so the expected value is
        // computed by the same check.
        String net = NetworkUtils.isWifi(game) ? "WiFi" : "4G";

        List<String> af = new ArrayList<String>();
        for (Map.Entry<String, Map<String, Object>> e : AppsFlyerLib.getInstance().events) {
            // Copying into a TreeMap sorts the keys, so each string is independent of the event
            // map's order, e.g. "boss" plus {hp=5} gives "boss{hp=5}".
            af.add(e.getKey() + new TreeMap<String, Object>(e.getValue()));
        }
        String click = "{af_revenue=4.99, money=4.99, product=gem1, virtualMoney=100}";
        // AppsFlyer gets ten events from the nine calls, with purchase_click expected twice, while
        // the Facebook list below has it once.
        assertEquals(Arrays.asList("boss{hp=5}", "af_level_achieved{af_level=3}",
                "af_purchase{af_revenue=4.99, product=gem1, virtualMoney=100}", "purchase_click" + click,
                "purchase_click" + click, "creation{role=hero}", "af_tutorial_completion{}",
                "af_update{updateTag=v2}", "resDownload{DLType=" + net + "}", "barrier{}"), af);
        assertEquals(Arrays.asList("boss {hp=5;}", "fb_mobile_level_achieved=3.0", "fb_mobile_purchase=4.99 USD",
                "purchase_click {af_revenue=4.99;money=4.99;product=gem1;virtualMoney=100;}", "creation {role=hero;}",
                "tutorialCompletion", "update {updateTag=v2;}", "resDownload {DLType=" + net + ";}", "barrier"),
                AppEventsLogger.events);

        // a bad amount throws after the AppsFlyer event, before Facebook and TyrantDB
        try {
            gb.trackPurchaseSuccess("gem2", "4,99", "100");
            fail();
        } catch (NumberFormatException expected) {
        }
        // Index 10 is the eleventh AppsFlyer event, right after the ten above, and it keeps the
        // amount string unparsed; Facebook stays at nine.
        assertEquals("4,99", AppsFlyerLib.getInstance().events.get(10).getValue().get("af_revenue"));
        assertEquals(9, AppEventsLogger.events.size());

        // Only the gem1 charge can match here, and its "4.99" arrives as 499, an amount in
        // hundredths.
        JSONObject charge = event("charge", device.getString("identify"));
        assertEquals("{\"product\":\"gem1\",\"amount\":499,\"virtualAmount\":100}",
                charge.getJSONObject("properties").toString());
        // Identify record 1 follows the device record at 0 and carries the level 3 sent by
        // trackLevel(3).
        assertEquals(3, record("/analytics/identify", 1).getJSONObject("properties").getInt("level"));

        // The tracker settings, the first hit's campaign value and the one AdWords conversion are
        // all produced during startGame, since no call above touches them.
        Tracker tracker = GameBegin.tracker;
        assertEquals(120, tracker.sessionTimeout);
        assertEquals("Main", tracker.screenName);
        assertEquals("banner", tracker.hits.get(0).get("&cm"));
        assertEquals(Arrays.asList("987654321/launch/0.00/false"), AdWordsConversionReporter.reported);
    }

    @Test
    public void playAndLifecycleSendUserServerAndEvents() throws Exception {
        DemoActivity game = startGame();
        GameBegin gb = game.gameBegin;
        // The uid is stored in the user-info preferences before play, so the play, stop and resume
        // records all identify as 1000.
        game.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE).edit().putInt(SDKUtil.UID, 1000).commit();
        gb.play(game, Collections.singletonMap("serverId", "7"));
        GameBegin.onStop(game);
        GameBegin.onResume(game);
        event("stop", "1000");
        event("resume", "1000");
        JSONObject user = record("/analytics/identify", 1);
        assertEquals("1000", user.getString("identify"));
        assertEquals("TGTTypeRegistered", user.getJSONObject("properties").getString("type"));
        // Identify record 2 is the server record, where the serverId "7" passed to play appears
        // under the key "server".
        assertEquals("{\"server\":\"7\"}", record("/analytics/identify", 2).getJSONObject("properties").toString());
    }

    /** Waits for an event record with this name and identify. */
    private JSONObject event(final String name, final String identify) {
        // A one-element array lets the anonymous Callable hand its match back, because a captured
        // local must be final.
        final JSONObject[] found = new JSONObject[1];
        assertTrue(name, Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Every poll rescans all event requests, so the last matching record wins; if none
                // matches within 5000 ms the assertion fails with the event name.
                for (StubServer.Request r : server.requests("/analytics/event")) {
                    JSONObject event = new JSONObject(AnalyticsEndpoint.record(r));
                    if (name.equals(event.getString("name")) && identify.equals(event.getString("identify"))) {
                        found[0] = event;
                    }
                }
                return found[0] != null;
            }
        }, 5000));
        return found[0];
    }

    /**
     * Fails with the path as message unless at least index + 1 requests to that path were
     * recorded.
     */
    private JSONObject record(String path, int index) throws Exception {
        List<StubServer.Request> requests = server.requests(path);
        assertTrue(path, requests.size() > index);
        return new JSONObject(AnalyticsEndpoint.record(requests.get(index)));
    }
}
