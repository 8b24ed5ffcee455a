// Stands in for the app's backend (not reachable here): the answer its endpoints give.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An answer: JSON, or bytes of a content type. */
final class Res {
    final int status;
    final Object json;
    final byte[] bytes;
    final String type;
    final Map<String, List<String>> headers = new LinkedHashMap<>();

    private Res(int status, Object json, byte[] bytes, String type) {
        this.status = status;
        this.json = json;
        this.bytes = bytes;
        this.type = type;
    }

    static Res json(int status, Object json) {
        return new Res(status, json, null, "application/json; charset=utf-8");
    }

    static Res ok(Object json) {
        return json(200, json);
    }

    static Res bytes(int status, byte[] bytes, String type) {
        return new Res(status, null, bytes, type);
    }

    Res header(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }

    byte[] body() {
        if (bytes != null) return bytes;
        return json == null && status == 204 ? new byte[0] : Json.write(json).getBytes(StandardCharsets.UTF_8);
    }
}
