// Stand-in for the game's web service, used by the example and the tests: the game endpoints
// (config, auto login, token check, logout, stats, update, platform, icons, pages, Play key, upload, receipts).
package com.dorsator.stub.server;

import com.dorsator.stub.server.StubServer.Endpoint;
import com.dorsator.stub.server.StubServer.Request;
import com.dorsator.stub.server.StubServer.Response;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.dorsator.stub.server.StubServer.quote;
import static com.dorsator.stub.server.StubServer.escapeHtml;

public final class GameService {
    private static final List<String> STANDARD = Arrays.asList("sdkVr", "market", "gameId", "lang", "packageName",
            "gameVr", "deviceId", "time", "model", "osSdk", "os", "signature");
    private static final Color[] PALETTE = {new Color(0xE53935), new Color(0x43A047), new Color(0x1E88E5),
            new Color(0xFDD835), new Color(0x8E24AA), new Color(0xFB8C00)};

    private final StubServer server;
    private final Map<String, Integer> guests = new HashMap<String, Integer>();
    private final byte[][] icons = new byte[PALETTE.length][];

    private GameService(StubServer server) throws IOException {
        this.server = server;
        for (int i = 0; i < PALETTE.length; i++) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, PALETTE[i].getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            icons[i] = out.toByteArray();
        }
    }

    public static void register(StubServer server) throws IOException {
        final GameService g = new GameService(server);
        server.route("/api/config", g.signed(g::config));
        server.route("/api/login/auto", g.signed(g::autoLogin));
        server.route("/api/token/check", g.signed(g::tokenCheck));
        server.route("/api/logout", g.signed(r -> {
            g.server.revokeToken(r.param("token"));
            return Response.json(StubServer.OK);
        }));
        server.route("/api/stats", g.signed(r -> Response.json(StubServer.OK)));
        server.route("/api/update", g.signed(g::update));
        server.route("/api/platform", g.signed(r -> Response.json(StubServer.ok(g.server.expand(g.server.fragment("platform"))))));
        server.route("/api/base64", g.signed(g::base64));
        server.route("/api/upload", g.signed(g::upload));
        server.route("/api/gp/receipt", g.signed(r -> Response.json(StubServer.OK)));
        server.route("/icons/", g::icon);
        server.route("/pages/", r -> page("Page " + r.path.substring(7), null));
        server.route("/sdk/prepare", g.signedPage("SDK prepare page"));
        server.route("/login", g.signedPage("Login page"));
        server.route("/pay", g.signedPage("Pay page"));
        server.route("/invite/facebook", g.signedPage("Facebook invite page"));
    }

    private Endpoint signed(final Endpoint e) {
        return r -> server.signatureOk(r) ? e.handle(r) : Response.json(StubServer.BAD_SIGNATURE);
    }

    private Endpoint signedPage(final String title) {
        return r -> server.signatureOk(r) ? page(title, r) : page("Bad signature", null);
    }

    private static Response page(String title, Request r) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escapeHtml(title)).append("</title></head><body><h1>").append(escapeHtml(title)).append("</h1>");
        if (r != null) {
            sb.append("<ul>");
            for (Map.Entry<String, String> en : new TreeMap<String, String>(r.params).entrySet()) {
                if (STANDARD.contains(en.getKey())) continue;
                sb.append("<li><b>").append(escapeHtml(en.getKey())).append("</b>: ").append(escapeHtml(en.getValue())).append("</li>");
            }
            sb.append("</ul>");
        }
        return Response.html(sb.append("</body></html>").toString());
    }

    private Response config(Request r) throws IOException {
        String raw = server.settings().getProperty("config.raw");
        return Response.json(raw != null ? raw : StubServer.ok(server.fragment("config")));
    }

    private Response autoLogin(Request r) {
        int uid;
        synchronized (guests) {
            Integer known = guests.get(r.param("deviceId"));
            if (known == null) {
                String first = server.setting("account.firstUid");
                known = (first.isEmpty() ? 1000 : Integer.parseInt(first.trim())) + guests.size();
                guests.put(r.param("deviceId"), known);
            }
            uid = known;
        }
        String token = server.issueToken(uid, "guest" + uid);
        return Response.json(StubServer.ok("{\"uid\":" + uid + ",\"username\":" + quote("guest" + uid)
                + ",\"token\":" + quote(token) + "}")).header("Set-Cookie", "gb_uid=" + uid + "; Path=/");
    }

    private Response tokenCheck(Request r) {
        String uid = r.param("uid");
        if (!server.takeToken(r.param("token"), uid)) {
            return Response.json("{\"status\":false,\"code\":\"401\",\"message\":\"token invalid\",\"data\":null}");
        }
        return Response.json(StubServer.ok("{\"token\":" + quote(server.issueToken(Integer.parseInt(uid), r.param("username"))) + "}"));
    }

    private Response update(Request r) {
        String latest = server.setting("update.version");
        if (latest.isEmpty() || compareVersions(r.param("gameVr"), latest) >= 0) {
            return Response.json("{\"status\":false,\"code\":\"204\",\"message\":\"no update\",\"data\":null}");
        }
        String text = "{\"hint\":" + quote(server.setting("update.text.hint")) + ",\"download\":" + quote(server.setting("update.text.download"))
                + ",\"ok\":" + quote(server.setting("update.text.ok")) + ",\"later\":" + quote(server.setting("update.text.later"))
                + ",\"ignore\":" + quote(server.setting("update.text.ignore")) + "}";
        return Response.json(StubServer.ok("{\"appId\":" + quote(server.setting("update.appId")) + ",\"version\":" + quote(latest)
                + ",\"download\":" + quote(server.setting("update.download")) + ",\"force\":" + quote(server.setting("update.force"))
                + ",\"text\":" + text + "}"));
    }

    /** Compares dot-separated versions part by part: numeric parts as numbers, others as strings; missing parts are "0". */
    static int compareVersions(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    private Response base64(Request r) {
        String key = server.setting("google.base64Key");
        return Response.json(key.isEmpty() ? "{\"status\":false,\"code\":\"404\",\"message\":\"no key\",\"data\":\"\"}"
                : StubServer.ok(quote(key)));
    }

    private Response upload(Request r) {
        if (r.fileBytes == null) {
            return Response.json("{\"status\":false,\"code\":\"400\",\"message\":\"no file\",\"data\":null}");
        }
        return Response.json("{\"status\":true,\"code\":\"200\",\"message\":\"uploaded\",\"data\":{\"name\":"
                + quote(r.fileName) + ",\"size\":" + r.fileBytes.length + "}}");
    }

    private Response icon(Request r) {
        String name = r.path.substring(7);
        if (!name.endsWith(".png")) return Response.text(404, "not found: " + r.path);
        int i = (name.hashCode() & 0x7fffffff) % icons.length;
        return new Response(200, "image/png", icons[i]);
    }
}
