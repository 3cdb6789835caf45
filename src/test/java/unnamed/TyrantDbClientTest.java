/*
 * Checks TyrantDbClient against the stub analytics server: how the identify is stored and reused,
 * what happens when the send queue overflows, how often a failed send is retried, and which calls
 * send nothing. Clients come from started(), which initializes with "app" and "main" and then
 * autoIdentifies. Each request that reached the server is decoded into JSON with
 * AnalyticsEndpoint.record, and Phone.waitFor polls for it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorsator.demo.Phone;
import com.dorsator.sdk.SdkTest;
import com.dorsator.stub.server.AnalyticsEndpoint;
import com.dorsator.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TyrantDbClientTest extends SdkTest {
    /**
     * The preference key the identify is kept under, as the assertions read it back.
     */
    private static final String KEY = "__tyrantdb__app__main__0__";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void identifyIsKeptInBothStoresAndReused() throws Exception {
        String id = started().getIdentify();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(id, preferences.getString(KEY, null));

        // preferences reset: the file store still has it, and it is written back
        preferences.edit().clear().commit();
        assertEquals(id, started().getIdentify());
        assertEquals(id, preferences.getString(KEY, null));

        // a value of another type in the preferences is dropped and the file store read
        preferences.edit().putInt(KEY, 5).commit();
        TyrantDbClient client = started();
        assertEquals(id, client.getIdentify());

        // the same identify again is only sent with properties
        client.identify(id, null);
        client.identify(id, new JSONObject().put("level", 2));
        // Four identify records are expected: one from each of the three started clients, plus the
        // call with properties. The repeat without properties adds none, so index 3 is the one
        // with level 2.
        Phone.waitForRequests("/analytics/identify", 4);
        JSONObject last = records("/analytics/identify").get(3);
        assertEquals(id, last.getString("identify"));
        assertEquals(2, last.getJSONObject("properties").getInt("level"));
    }

    @Test
    public void aFullQueueIsDroppedAndReported() throws Exception {
        // The route holds the request for the event named block until release, so the client's
        // sender stays busy and the later events queue behind it.
        final CountDownLatch release = new CountDownLatch(1);
        server.route(AnalyticsEndpoint.PATH, new StubServer.Endpoint() {
            @Override
            public StubServer.Response handle(StubServer.Request r) throws Exception {
                if (AnalyticsEndpoint.record(r).contains("\"name\":\"block\"")) {
                    release.await(20, TimeUnit.SECONDS);
                }
                return StubServer.Response.json(StubServer.OK);
            }
        });
        TyrantDbClient client = started();
        try {
            client.trackEvent("block");
            waitForEvent("block");
            // 500 events fill the queue, and the next one overflows it. The queued events are
            // dropped and a queueFullError event is sent instead, so only block, queueFullError
            // and after reach the server.
            for (int i = 0; i < 500; i++) {
                client.trackEvent("queued" + i);
            }
            client.trackEvent("overflow");
            waitForEvent("queueFullError");
        } finally {
            // Releases the held request and registers AnalyticsEndpoint again even if a wait
            // fails, so the route is back to normal.
            release.countDown();
            AnalyticsEndpoint.register(server);
        }
        client.trackEvent("after");
        waitForEvent("after");
        List<String> names = eventNames();
        names.removeAll(Collections.singleton("block"));
        assertEquals(Arrays.asList("queueFullError", "after"), names);
    }

    @Test
    public void anErrorStatusIsRetriedUpToThreeTimes() throws Exception {
        TyrantDbClient client = started();
        // Waiting for the startup identify first keeps it from using up one of the failures.
        Phone.waitForRequests("/analytics/identify", 1);
        // With 4 failures, x's three tries use three and x is given up. y's first try uses the
        // fourth and its retry gets through, and z goes through once. That gives x,x,x,y,y,z.
        server.settings().setProperty("analytics.failures", "4");
        try {
            client.trackEvent("x");
            client.trackEvent("y");
            client.trackEvent("z");
            waitForEvent("z");
        } finally {
            server.settings().setProperty("analytics.failures", "0");
        }
        assertEquals(Arrays.asList("x", "x", "x", "y", "y", "z"), eventNames());
    }

    @Test
    public void nothingIsSentWithoutAccountIdentifyOrName() throws Exception {
        // An empty second argument stops every call on none from sending. The second client never
        // autoIdentifies, so early comes before any identify and is not sent. Properties alone, a
        // null identify, and empty or null names send nothing, leaving only u1 and last.
        TyrantDbClient none = new TyrantDbClient();
        none.initialize(context, "", null, "main", false);
        none.autoIdentify(null);
        none.identify("u1", new JSONObject().put("level", 1));
        none.trackEvent("e");

        TyrantDbClient client = new TyrantDbClient();
        client.initialize(context, "app", null, "main", false);
        client.trackEvent("early");
        client.identifyByProperties(new JSONObject().put("level", 1));
        client.identify(null, null);
        client.identify("u1", null);
        client.trackEvent("");
        client.trackEvent(null);
        client.trackEvent("last");
        waitForEvent("last");
        assertEquals(Arrays.asList("last"), eventNames());
        assertEquals(1, records("/analytics/identify").size());
        assertEquals("u1", records("/analytics/identify").get(0).getString("identify"));
    }

    /**
     * Each call builds a new client over the same preferences and files, which is how the first
     * test sees the stored identify reused.
     */
    private TyrantDbClient started() {
        TyrantDbClient client = new TyrantDbClient();
        client.initialize(context, "app", null, "main", false);
        client.autoIdentify(null);
        return client;
    }

    private List<JSONObject> records(String path) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (StubServer.Request r : server.requests(path)) {
            out.add(new JSONObject(AnalyticsEndpoint.record(r)));
        }
        return out;
    }

    private List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : records("/analytics/event")) {
            names.add(event.getString("name"));
        }
        return names;
    }

    /**
     * Fails with the event name if that event has not reached the server within 10 s.
     */
    private void waitForEvent(final String name) {
        assertTrue(name, Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return eventNames().contains(name);
            }
        }, 10000));
    }
}
