package stubs.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the backend stand-in: method, path, query, the body read as JSON, form or
 * multipart, and the signed-in user the credentials name. Handlers answer by returning a Res or
 * throwing Fail.
 */
final class Req {
    final String method;
    /** Path without leading and trailing slashes, e.g. "brand/companies/1/designs". */
    final String path;
    final String[] seg;
    final Map<String, List<String>> query;
    final Map<String, String> headers;
    final byte[] raw;
    /** Parsed JSON body, or null. */
    Object json;
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, Part> parts = new LinkedHashMap<>();
    /** Path parts captured by the last successful {@link #at}. */
    final List<String> p = new ArrayList<>();
    Map<String, Object> user;
    /** Token and hash sent by the client, when any. */
    String token, hash;

    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    Req(String method, String rawPath, String rawQuery, Map<String, String> headers, byte[] raw) {
        this.method = method.toUpperCase(Locale.US);
        String path = decode(rawPath == null ? "" : rawPath);
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // The PDF import calls the API host with an extra "api/" in front
        if (path.startsWith("api/brand/") || path.startsWith("api/business/")) path = path.substring(4);
        this.path = path;
        this.seg = path.isEmpty() ? new String[0] : path.split("/");
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.raw = raw == null ? new byte[0] : raw;
        parseBody();
        parseCredentials();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, List<String>> parseQuery(String q) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception ignored) {
            }
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    String header(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }

    private void parseBody() {
        if (raw.length == 0) return;
        String type = header("content-type");
        type = type == null ? "" : type.toLowerCase(Locale.US);
        if (type.startsWith("multipart/")) {
            parseMultipart(header("content-type"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (Map.Entry<String, List<String>> e : parseQuery(new String(raw, StandardCharsets.UTF_8)).entrySet())
                form.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = Json.parse(text);
                } catch (RuntimeException e) {
                    throw new Fail(400, "Invalid JSON: " + e.getMessage());
                }
            } else if (text.contains("=")) {
                for (Map.Entry<String, List<String>> e : parseQuery(text).entrySet())
                    form.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
            }
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.US).startsWith("boundary="))
                boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new Fail(400, "Multipart body without boundary");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(raw, delimiter, headerEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            for (String line : new String(raw, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            if (part.name != null) {
                if (part.filename == null) form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                else parts.put(part.name, part);
            }
            pos = next;
        }
    }

    private static String attribute(String line, String name) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) if (data[k + j] != pattern[j]) continue outer;
            return k;
        }
        return -1;
    }

    /** Basic auth first, else the user_token and user_hash cookies. */
    private void parseCredentials() {
        String auth = header("authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
                int colon = pair.indexOf(':');
                if (colon > 0 && colon < pair.length() - 1) {
                    token = pair.substring(0, colon);
                    hash = pair.substring(colon + 1);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        String cookie = header("cookie");
        if (cookie != null) {
            String t = null, h = null;
            for (String c : cookie.split(";")) {
                c = c.trim();
                if (c.startsWith("user_token=")) t = c.substring(11);
                else if (c.startsWith("user_hash=")) h = c.substring(10);
            }
            if (t != null && h != null && !t.isEmpty() && !h.isEmpty() && !t.equals("null") && !h.equals("null")) {
                token = t;
                hash = h;
            }
        }
    }

    boolean hasCredentials() {
        return token != null;
    }

    /**
     * True when the method matches and the path matches [pattern], whose "*" segments are
     * captured into {@link #p}.
     */
    boolean at(String method, String pattern) {
        if (method != null && !method.equals(this.method)) return false;
        String[] ps = pattern.split("/");
        if (ps.length != seg.length) return false;
        List<String> captured = new ArrayList<>();
        for (int k = 0; k < ps.length; k++) {
            if (ps[k].equals("*")) captured.add(seg[k]);
            else if (!ps[k].equals(seg[k])) return false;
        }
        p.clear();
        p.addAll(captured);
        return true;
    }

    String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    boolean hasQuery(String name) {
        return query.containsKey(name);
    }

    int qInt(String name, int def) {
        try {
            String v = q(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The body as an object: the JSON object, else the form fields. */
    @SuppressWarnings("unchecked")
    Map<String, Object> body() {
        if (json instanceof Map) return (Map<String, Object>) json;
        return new LinkedHashMap<>(form);
    }

    /** A body field as text, null when absent. */
    String str(String key) {
        Object v = body().get(key);
        return v == null ? null : v.toString();
    }

    /** The site as the client reached it, e.g. "http://127.0.0.1:8080/". */
    String base() {
        String host = header("host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1" : host) + "/";
    }

    /** Bytes of a stream, for request bodies. */
    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
