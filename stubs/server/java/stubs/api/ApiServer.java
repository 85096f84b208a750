// Stand-in for the app's backend API servers (every host the app names): one JDK HTTP server on 127.0.0.1:80 and
// one HTTPS server on 127.0.0.1:443 that route by path, answer {"Flag","Msg","DataContent"} from ApiState, and
// serve the images, contract pages and APK the answers point at. Handlers live in AccountApi, ShopApi,
// WalletApi and PileApi.
package stubs.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {
    /** One request: its path, its parameters from the query and the body (form, multipart or JSON), files, caller. */
    static final class Req {
        String method, path, rest = "";
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ApiState.User user;

        String str(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }
        /** The value, or null when absent, empty or the literal "null" the app sends for unset ids. */
        String opt(String k) {
            String v = str(k);
            return v.isEmpty() || v.equals("null") ? null : v;
        }
        int num(String k, int def) {
            try {
                return (int) Double.parseDouble(opt(k));
            } catch (Exception e) {
                return def;
            }
        }
    }
    interface Handler { Object run(Req r) throws Exception; }
    static final class Res {
        final int flag; final String msg; final Object data;
        Res(int flag, String msg, Object data) { this.flag = flag; this.msg = msg; this.data = data; }
    }
    static final class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }
    private static final class Route {
        final boolean auth; final Handler h;
        Route(boolean auth, Handler h) { this.auth = auth; this.h = h; }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Route> PREFIXES = new TreeMap<>();
    private static boolean started;
    /** Paths asked over plain http with a token or a password, which belong on https alone. */
    public static final List<String> CLEARTEXT_SECRETS = new CopyOnWriteArrayList<>();

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        ApiState.get();
        AccountApi.register();
        ShopApi.register();
        WalletApi.register();
        PileApi.register();
        prefix("/images/", false, r -> new Raw(200, "image/png", png(r.path)));
        prefix("/upload/", false, ApiServer::upload);
        Exception[] failed = new Exception[1];
        // Started from a daemon thread, so the servers' own dispatcher threads are daemons too.
        Thread t = new Thread(() -> {
            try {
                open();
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "api-stub-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) throw new IllegalStateException("API stand-in did not start", failed[0]);
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API stand-in listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    private static void open() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/apistub.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the security
        // providers: set up later, they fail on Conscrypt's EC parameters and every https call fails.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", ApiServer::exchange);
            s.setExecutor(pool);
            s.start();
        }
    }

    static void route(String path, boolean auth, Handler h) {
        ROUTES.put(path.toLowerCase(Locale.ROOT), new Route(auth, h));
    }
    static void prefix(String path, boolean auth, Handler h) {
        PREFIXES.put(path.toLowerCase(Locale.ROOT), new Route(auth, h));
    }

    // ---- answers ----
    static Res ok(Object data) { return new Res(10000, "成功", data); }
    static Res ok(String msg, Object data) { return new Res(10000, msg, data); }
    static Res fail(String msg) { return new Res(10002, msg, null); }

    /** An ordered JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }
    /** Page pageindex (1-based) of size pagesize (default 10); the key of the index differs on one endpoint. */
    static <T> List<T> page(List<T> all, Req r, String indexKey) {
        int size = Math.max(1, r.num("pagesize", 10)), from = (Math.max(1, r.num(indexKey, 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
    /** Image bytes from a data URI or plain base64 (line breaks allowed), or from an uploaded file part. */
    static byte[] image(Req r, String key) {
        if (r.files.containsKey(key)) return r.files.get(key);
        if (r.files.size() == 1) return r.files.values().iterator().next();
        String v = r.str(key);
        if (v.isEmpty()) return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(v.substring(v.indexOf(',') + 1));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- transport ----
    private static void exchange(HttpExchange ex) {
        try {
            Req r = read(ex);
            if (!(ex instanceof HttpsExchange) && (ex.getRequestHeaders().containsKey("Authorization")
                    || r.params.keySet().stream().anyMatch(k -> k.toLowerCase(Locale.ROOT).contains("pwd")))) {
                CLEARTEXT_SECRETS.add(r.path);
            }
            Object out;
            synchronized (ApiState.get()) {
                out = dispatch(r, ex.getRequestHeaders().getFirst("Authorization"));
            }
            Raw raw;
            if (out instanceof Res) {
                Res res = (Res) out;
                JSONObject env = o("Flag", res.flag, "Msg", res.msg, "DataContent", res.data);
                raw = new Raw(200, "application/json;charset=UTF-8", JSON.toJSONString(env,
                        SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
                System.out.println("API " + r.method + " " + r.path + " -> " + res.flag + " " + res.msg);
            } else {
                raw = (Raw) out;
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Req r, String auth) throws Exception {
        String p = r.path.toLowerCase(Locale.ROOT);
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        Route rt = ROUTES.get(p);
        if (rt == null) {
            for (Map.Entry<String, Route> e : PREFIXES.entrySet()) {
                if (p.startsWith(e.getKey())) {
                    rt = e.getValue();
                    r.rest = r.path.substring(e.getKey().length(), Math.max(e.getKey().length(), p.length()));
                }
            }
        }
        if (rt == null) return new Raw(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
        ApiState st = ApiState.get();
        if (auth != null && auth.startsWith("BasicAuth ")) r.user = st.userByToken(auth.substring(10).trim());
        if (rt.auth && r.user == null) return new Res(-1000, "登录已失效，请重新登录", null);
        st.expireOrders();
        return rt.h.run(r);
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            body = bos.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (text.startsWith("{")) {
            JSONObject json = JSON.parseObject(text);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                if (e.getValue() != null) r.params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } else if (!text.isEmpty()) {
            form(text, r);
        }
        return r;
    }

    private static void form(String query, Req r) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: fields go to params, parts with a filename go to files. An empty body has no parts. */
    private static void multipart(byte[] body, String contentType, Req r) {
        int b = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i + delim.length <= body.length; i++) {
            if (startsWith(body, i, delim)) {
                at.add(i);
                i += delim.length - 1;
            }
        }
        for (int k = 0; k + 1 < at.size(); k++) {
            int start = at.get(k) + delim.length, end = at.get(k + 1);
            String head = new String(body, start, Math.min(end - start, 2), StandardCharsets.ISO_8859_1);
            if (head.startsWith("--")) break;
            int hEnd = -1;
            for (int i = start; i + 4 <= end; i++) {
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    hEnd = i;
                    break;
                }
            }
            if (hEnd < 0) continue;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            int cEnd = end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n' ? end - 2 : end;
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, cEnd));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name == null) continue;
            if (file != null) r.files.put(name, content);
            else r.params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }
    private static boolean startsWith(byte[] a, int off, byte[] p) {
        for (int i = 0; i < p.length; i++) if (a[off + i] != p[i]) return false;
        return true;
    }
    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
                .matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- static files ----
    private static Object upload(Req r) {
        byte[] b = ApiState.get().uploads.get(r.path);
        return b == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/jpeg", b);
    }
    static Raw html(String html) {
        return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static final int[] COLOURS = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0xE53935, 0x00897B, 0x6D4C41, 0x3949AB};

    /** A plain solid-colour 120x120 PNG (the colour picked from the name), standing in for the server's pictures. */
    static byte[] png(String name) {
        int rgb = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)], w = 120, h = 120;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
