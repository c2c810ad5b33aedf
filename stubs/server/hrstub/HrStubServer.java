// Stand-in for the app's HR server (every /hrapi/api, /webapi/api, /pms/api, /portalapi/api URL
// the app calls). Plain JDK com.sun.net.httpserver plus Gson; data seeded from stubs/server/seed.json.
package hrstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class HrStubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Files served at /files/NAME (uploads, the seeded images and generated PDFs); other names answer 404. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** One-time codes sent "by SMS": "forgot:LOGINID", "payslip:USERID" -> code. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** In-memory data, a fresh copy of seed.json per server ({BASE} replaced by baseUrl()). */
    public final JsonObject data;
    private int idCounter = 5000;

    private HrStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hrstub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        String seedPath = System.getProperty("hrstub.seed", "stubs/server/seed.json");
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(seed.replace("{BASE}", baseUrl)).getAsJsonObject();
        // The images seed.json names (photos, QR codes, the seeded attachments) are stored as small PNGs.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("files/([A-Za-z0-9._-]+\\.(?i:png|jpe?g|gif|webp|bmp))\"").matcher(seed);
        while (m.find()) files.putIfAbsent(m.group(1), png(48, 48, m.group(1).hashCode()));
        StartEndpoints.register(this);
        AttendanceEndpoints.register(this);
        LeaveExpenseEndpoints.register(this);
        TravelEndpoints.register(this);
        QueryIssueReportEndpoints.register(this);
        AssignmentEndpoints.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port). */
    public static HrStubServer start(int port) {
        try {
            HrStubServer s = new HrStubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a handler by the path after "/api/" (e.g. "GetUserAccess", "Auth/ForgotPassword"). */
    public void on(String name, Endpoint e) {
        endpoints.put(name.toLowerCase(), e);
    }

    /** Stores a file and answers its served URL (a taken name gets a number in front). */
    public synchronized String storeFile(String name, byte[] bytes) {
        String n = name == null || name.isEmpty() ? "file" + nextId() : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (files.containsKey(n)) n = nextId() + "_" + n;
        files.put(n, bytes);
        return fileUrl(n);
    }

    public String fileUrl(String name) {
        return baseUrl + "/files/" + name;
    }

    /** A new id, unique within this server. */
    public synchronized int nextId() {
        return ++idCounter;
    }

    /** A top-level array of the data (created empty when missing). */
    public JsonArray arr(String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** A top-level object of the data (created empty when missing). */
    public JsonObject obj(String key) {
        if (!data.has(key) || !data.get(key).isJsonObject()) data.add(key, new JsonObject());
        return data.getAsJsonObject(key);
    }

    /** The first object of top-level array `key` whose `field` equals value (as text), or null. */
    public JsonObject find(String key, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.trim().equalsIgnoreCase(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** The seeded user whose UserId, EmpId, LoginId or EmpNo is id, or null. */
    public JsonObject user(String id) {
        for (String f : new String[]{"UserId", "EmpId", "LoginId", "EmpNo"}) {
            JsonObject u = find("users", f, id);
            if (u != null) return u;
        }
        return null;
    }

    /** Builds a JSON object from key, value pairs. */
    public static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A member as text ("" when missing or null). */
    public static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** A member as a number (0 when missing or not a number). */
    public static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An amount as the app shows it, e.g. "1450.00". */
    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** The app's list date format, e.g. "05-Mar-2024". */
    public static java.text.SimpleDateFormat dmy() {
        return new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH);
    }

    /** Parses "05-Mar-2024" (English or the default locale's month), or null. */
    public static java.util.Date parseDmy(String s) {
        if (s == null) return null;
        for (java.util.Locale l : new java.util.Locale[]{java.util.Locale.ENGLISH, java.util.Locale.getDefault()}) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd-MMM-yyyy", l);
                f.setLenient(false);
                return f.parse(s.trim());
            } catch (java.text.ParseException ignored) {
            }
        }
        return null;
    }

    /** Prints a one-time code where a real server would text it, and keeps it for tests. */
    public void sendCode(String key, String code) {
        codes.put(key, code);
        System.out.println("HR stand-in: one-time code for " + key + ": " + code);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            int i = path.indexOf("/api/");
            Endpoint e = i < 0 ? null : endpoints.get(path.substring(i + 5).replaceAll("/+$", "").toLowerCase());
            if (e == null) {
                System.out.println("HR stand-in: no handler for " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(this, ex, readAll(ex.getRequestBody()));
            Object out;
            try {
                synchronized (this) {
                    out = e.handle(r);
                }
            } catch (Exception err) {
                err.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (out == null) body = new byte[0];
            else if (out instanceof byte[]) { body = (byte[]) out; type = "application/octet-stream"; }
            else if (out instanceof String) body = ((String) out).getBytes(StandardCharsets.UTF_8);
            else body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, type, body);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b = files.get(name);
        String lower = name.toLowerCase();
        boolean image = lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)$");
        if (b == null) {
            send(ex, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = lower.endsWith(".pdf") ? "application/pdf"
                : lower.matches(".*\\.jpe?g$") ? "image/jpeg"
                : image ? "image/png" : "application/octet-stream";
        if (image && b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P') type = "image/png";
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** A small solid-colour PNG (written by hand, no AWT). */
    public static byte[] png(int w, int h, int seed) {
        try {
            int rgb = 0x406080 ^ (seed & 0x7f7f7f);
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, p = 0; y < h; y++) {
                raw[p++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[p++] = (byte) (rgb >> 16);
                    raw[p++] = (byte) (rgb >> 8);
                    raw[p++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            ihdr.write(int4(w));
            ihdr.write(int4(h));
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        out.write(int4(b.length));
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(b);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(b);
        out.write(int4((int) c.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HrStubServer s = start(port);
        System.out.println("HR stand-in server listening at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
