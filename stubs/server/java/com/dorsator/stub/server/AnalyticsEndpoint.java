// Stand-in for the TyrantDB analytics service, used by the example and the tests: it takes the
// identify and event records the SDK's TyrantDbClient posts (URL-encoded JSON bodies), which the
// server's request log keeps, and answers 200, or an error status while the "analytics.failures"
// setting asks for more failures.
package com.dorsator.stub.server;

import com.dorsator.stub.server.StubServer.Request;
import com.dorsator.stub.server.StubServer.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class AnalyticsEndpoint {
    public static final String PATH = "/analytics/";

    private AnalyticsEndpoint() {
    }

    public static void register(final StubServer s) {
        s.route(PATH, r -> handle(s, r));
    }

    /** The JSON text of a recorded identify or event request. */
    public static String record(Request r) throws UnsupportedEncodingException {
        return URLDecoder.decode(new String(r.body, StandardCharsets.UTF_8), "UTF-8");
    }

    private static Response handle(StubServer s, Request r) throws UnsupportedEncodingException {
        String action = r.path.substring(PATH.length());
        if (!"POST".equals(r.method) || !(action.equals("identify") || action.equals("event"))) {
            return Response.text(404, "not found: " + r.path);
        }
        synchronized (s.settings()) {
            int failures = Integer.parseInt(s.settings().getProperty("analytics.failures", "0").trim());
            if (failures > 0) {
                s.settings().setProperty("analytics.failures", String.valueOf(failures - 1));
                return Response.text(500, "failing as asked, " + (failures - 1) + " more");
            }
        }
        String json = record(r);
        if (!json.startsWith("{") || !json.contains("\"identify\":") || !json.contains("\"index\":")
                || action.equals("event") && !json.contains("\"name\":")) {
            return Response.text(400, "not a " + action + " record");
        }
        return Response.json(StubServer.OK);
    }
}
