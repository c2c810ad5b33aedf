// Stand-in for the HR server (not part of the app): one request as the handlers see it.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final HrStubServer server;
    public final String method;
    public final String path;
    public final String contentType;
    /** The raw body bytes and the body as text (UTF-8). */
    public final byte[] bytes;
    public final String body;
    /** Form fields as sent (values not decoded), query parameters and multipart text parts. */
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Multipart parts by name. */
    public final Map<String, Part> parts = new LinkedHashMap<>();

    public static class Part {
        public String name, fileName, contentType;
        public byte[] bytes;
    }

    Req(HrStubServer server, HttpExchange ex, byte[] bytes) {
        this.server = server;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        this.contentType = ct == null ? "" : ct;
        this.bytes = bytes;
        this.body = new String(bytes, StandardCharsets.UTF_8);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q);
        if (contentType.toLowerCase().startsWith("multipart/")) {
            parseMultipart();
        } else {
            String t = body.trim();
            if (!t.startsWith("{") && !t.startsWith("[")) parseForm(body);
        }
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            if (i < 0) form.put(pair, "");
            else form.put(pair.substring(0, i), pair.substring(i + 1));
        }
    }

    private void parseMultipart() {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                Part p = new Part();
                for (String line : part.substring(0, h).split("\r\n")) {
                    String l = line.toLowerCase();
                    if (l.startsWith("content-disposition:")) {
                        p.name = attr(line, "name");
                        p.fileName = attr(line, "filename");
                    } else if (l.startsWith("content-type:")) {
                        p.contentType = line.substring(13).trim();
                    }
                }
                p.bytes = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (p.name != null) {
                    parts.put(p.name, p);
                    if (p.fileName == null) form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String s : line.split(";")) {
            s = s.trim();
            if (s.startsWith(key + "=")) return s.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    /** A form field (or multipart text part, or query parameter) as sent, or null. */
    public String p(String key) {
        return form.get(key);
    }

    /** p(key), or def when absent. */
    public String p(String key, String def) {
        String v = form.get(key);
        return v == null ? def : v;
    }

    /** A form field URL-decoded (for the few callers that URL-encode), or null. */
    public String pd(String key) {
        String v = form.get(key);
        if (v == null) return null;
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** A form field as an int (def when absent or not a number). */
    public int i(String key, int def) {
        try {
            return Integer.parseInt(form.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The body as a JSON object. */
    public JsonObject json() {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** A string member of the JSON body, or null. */
    public String j(String key) {
        JsonObject o = json();
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The bytes of a multipart file part, or null. */
    public byte[] fileBytes(String part) {
        Part p = parts.get(part);
        return p == null ? null : p.bytes;
    }

    /** The file name of a multipart file part, or null. */
    public String fileName(String part) {
        Part p = parts.get(part);
        return p == null ? null : p.fileName;
    }

    /** Stores multipart file part `part` and answers its served URL, or null when absent. */
    public String storePart(String part) {
        Part p = parts.get(part);
        return p == null ? null : server.storeFile(p.fileName, p.bytes);
    }

    // Shortcuts to the server's data helpers.
    public JsonObject data() { return server.data; }
    public JsonArray arr(String key) { return server.arr(key); }
    public JsonObject user(String id) { return server.user(id); }
    public String baseUrl() { return server.baseUrl(); }
}
