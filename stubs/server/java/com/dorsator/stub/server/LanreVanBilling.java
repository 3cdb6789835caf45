// Stand-in for the LanreVan billing service (outside this machine), used by the example and the tests:
// the app's payment config (lanrevan.json beside the settings), orders and their status, pay pages.
// It never bills: an order stays unpaid unless a test's own call marks its account paid.
package com.dorsator.stub.server;

import com.dorsator.stub.server.StubServer.Request;
import com.dorsator.stub.server.StubServer.Response;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dorsator.stub.server.StubServer.escapeHtml;
import static com.dorsator.stub.server.StubServer.quote;

public final class LanreVanBilling {
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private final StubServer server;
    /** Order id to account. */
    private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private final AtomicInteger next = new AtomicInteger(1);

    private LanreVanBilling(StubServer server) {
        this.server = server;
    }

    /** The only way anything is paid here: a test marks an account paid. */
    public static void markPaid(String account) {
        PAID.add(account);
    }

    static void register(StubServer server) {
        server.route("/lanrevan/", new LanreVanBilling(server)::handle);
    }

    private Response handle(Request r) throws IOException {
        String name = r.path.substring("/lanrevan/".length());
        if (name.equals("config")) {
            return Response.json(server.setting("game.id").equals(r.param("app")) ? StubServer.ok(server.fragment("lanrevan"))
                    : "{\"code\":\"404\",\"message\":\"unknown app\"}");
        }
        if (name.equals("order") || name.equals("status")) {
            return Response.json(order(r, name.equals("order")));
        }
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>LanreVan</title></head><body><h1>"
                + escapeHtml("LanreVan " + name) + "</h1><p>" + escapeHtml(r.param("order")) + "</p></body></html>");
    }

    /** Creates an order (SMS: the text to send; carrier or line: a pay page) or tells how one stands. */
    private String order(Request r, boolean create) throws IOException {
        Matcher key = Pattern.compile("\"appKey\"\\s*:\\s*\"([^\"]*)\"").matcher(server.fragment("lanrevan"));
        String sig = r.param("signature");
        if (!key.find() || sig == null || !sig.equalsIgnoreCase(StubServer.sign(r.params, key.group(1)))) {
            return "{\"code\":400,\"message\":\"bad signature\"}";
        }
        String id = create ? "LV" + next.getAndIncrement() : r.param("orderId");
        String account = create ? r.param("account") : orders.get(id);
        if (account == null) {
            return "{\"code\":404,\"message\":\"no such order\"}";
        }
        orders.put(id, account);
        String head = "{\"orderId\":" + quote(id) + ",";
        if (create && "SMS".equals(r.param("payType"))) {
            return head + "\"code\":201,\"smsTo\":" + quote(server.setting("lanrevan.smsTo").isEmpty() ? "7277" : server.setting("lanrevan.smsTo"))
                    + ",\"smsText\":" + quote("LV " + id + " " + r.param("price")) + "}";
        }
        if (create && ("5".equals(r.param("signType")) || "6".equals(r.param("signType")))) {
            return head + "\"code\":201,\"message\":\"pay at the page\",\"payUrl\":" + quote(server.baseUrl() + "/lanrevan/pay?order=" + id) + "}";
        }
        return head + (PAID.contains(account) ? "\"code\":200,\"message\":\"paid\"}" : "\"code\":402,\"message\":\"unpaid\"}");
    }
}
