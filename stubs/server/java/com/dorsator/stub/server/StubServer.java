// Stand-in for the game's web service, used by the example and the tests: the HTTP core
// (start/stop, routing, request parsing, signature check, recording, settings, tokens).
package com.dorsator.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String BAD_SIGNATURE = "{\"status\":false,\"code\":\"403\",\"message\":\"bad signature\"}";
    public static final String OK = "{\"status\":true,\"code\":\"200\",\"message\":\"\"}";

    /** One endpoint; registered with {@link #route(String, Endpoint)}. */
    public interface Endpoint {
        Response handle(Request r) throws Exception;
    }

    /** A received request. Params are merged from query, form body and multipart text fields, all decoded. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;
        /** Header names in lower case, first value only. */
        public final Map<String, String> headers;
        /** Set for a multipart request with a file part. */
        public volatile String fileField;
        public volatile String fileName;
        public volatile byte[] fileBytes;

        Request(String method, String path, byte[] body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        public String param(String key) {
            return params.get(key);
        }

        public int fileSize() {
            byte[] b = fileBytes;
            return b == null ? -1 : b.length;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=UTF-8", json);
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=UTF-8", html);
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=UTF-8", text);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final Properties settings = new Properties();
    private File settingsDir;
    private HttpServer http;
    private ExecutorService pool;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    private final List<Request> log = new ArrayList<Request>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    private StubServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the game endpoints registered. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.loadSettings();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        GameService.register(s);
        AnalyticsEndpoint.register(s);
        LanreVanBilling.register(s);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A path ending in "/" matches every path below it; otherwise the path must match exactly. Longest wins. */
    public void route(String path, Endpoint handler) {
        routes.put(path, handler);
    }

    /** The requests on this path, or every request when path is null. */
    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<Request>();
        synchronized (log) {
            for (Request r : log) {
                if (path == null || r.path.equals(path)) out.add(r);
            }
        }
        return Collections.unmodifiableList(out);
    }

    public void clearRequests() {
        synchronized (log) {
            log.clear();
        }
    }

    public Properties settings() {
        return settings;
    }

    /** A setting, "" when missing, with {base} replaced by the base URL. */
    public String setting(String key) {
        return expand(settings.getProperty(key, ""));
    }

    public String expand(String text) {
        return text.replace("{base}", baseUrl());
    }

    /** JSON text of setting NAME.json, else of the file NAME.file (default NAME.json) beside the settings, leading // lines dropped. */
    public String fragment(String name) throws IOException {
        String inline = settings.getProperty(name + ".json");
        if (inline != null) return inline;
        File f = new File(settings.getProperty(name + ".file", name + ".json"));
        if (!f.isAbsolute()) f = new File(settingsDir, f.getPath());
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        while (text.startsWith("//")) text = text.substring(text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n') + 1).trim();
        return text;
    }

    public String issueToken(int uid, String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(uid));
        return token;
    }

    /** Revokes the token if it was issued for this uid and is still valid; true when it was. */
    public boolean takeToken(String token, String uid) {
        return token != null && uid != null && tokens.remove(token, uid);
    }

    public void revokeToken(String token) {
        if (token != null) tokens.remove(token);
    }

    /** True when gameId is the configured game and the signature matches its secret. */
    public boolean signatureOk(Request r) {
        String sig = r.param("signature");
        return settings.getProperty("game.id", "").equals(r.param("gameId")) && sig != null
                && sig.equalsIgnoreCase(sign(r.params, settings.getProperty("game.secret", "")));
    }

    /** MD5 (lowercase hex) of the values (sorted by key, "signature" left out) each followed by '#', then the secret. */
    public static String sign(Map<String, String> params, String secret) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (String v : sorted.values()) sb.append(v).append('#');
        sb.append(secret);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"status":true,"code":"200","message":"","data":DATA} with DATA inserted as JSON. */
    public static String ok(String data) {
        return "{\"status\":true,\"code\":\"200\",\"message\":\"\",\"data\":" + data + "}";
    }

    /** A JSON string literal ("" for null). */
    public static String quote(String s) {
        if (s == null) s = "";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** HTML-escaped text ("" for null). */
    public static String escapeHtml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private void loadSettings() throws IOException {
        File f = new File(System.getProperty("stub.settings", "stubs/server/settings.properties")).getAbsoluteFile();
        if (!f.isFile()) throw new IOException("stub settings not found: " + f + " (set -Dstub.settings)");
        settingsDir = f.getParentFile();
        Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request r = parse(ex);
            synchronized (log) {
                log.add(r);
            }
            Endpoint e = null;
            int best = -1;
            for (Map.Entry<String, Endpoint> en : routes.entrySet()) {
                String k = en.getKey();
                boolean hit = k.endsWith("/") ? r.path.startsWith(k) : r.path.equals(k);
                if (hit && k.length() > best) {
                    best = k.length();
                    e = en.getValue();
                }
            }
            res = e == null ? Response.text(404, "not found: " + r.path) : e.handle(r);
        } catch (Exception e) {
            res = Response.text(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            for (Map.Entry<String, String> en : res.headers.entrySet()) ex.getResponseHeaders().add(en.getKey(), en.getValue());
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        } finally {
            ex.close();
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> en : ex.getRequestHeaders().entrySet()) {
            if (!en.getValue().isEmpty()) headers.put(en.getKey().toLowerCase(), en.getValue().get(0));
        }
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), readAll(ex.getRequestBody()), headers);
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String ct = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(r, ct);
        else if (ct.toLowerCase().contains("x-www-form-urlencoded")) parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(Request r, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(b, crlf2, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
                if (file != null) {
                    r.fileField = name;
                    r.fileName = file;
                    r.fileBytes = data;
                } else if (name != null) {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
