/*
 * Runs an HTTP server on loopback that answers the app's calls from in-memory data, with a TLS
 * front started on the same port. Every request reaches exchange, which lowercases header names,
 * reads the body and calls dispatch; exchange turns a Fail into its JSON status and any other
 * runtime error into a 500. dispatch parses a Req, then, holding the lock on the shared State,
 * looks up the user by the request's token and hash and calls route, so handlers run one at a
 * time. route tries the static config and font files, batch, versions and grids, then each handler
 * in a fixed order; the first non-null answer wins, and none gives a 404. batch runs each entry
 * back through dispatch (the lock is reentrant) and answers 207 with each entry's status and body.
 * The outbox, tickets, events and automations accessors return State's records as JSON text, taken
 * under the same lock.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend: the API host (EnvironmentConfig.apiUrl), the website host
 * (EnvironmentConfig.baseUrl: schedule posts, exports, upload signing, links), the static host
 * of the config JSON files and the upload buckets. A small working server on loopback that keeps
 * its state in memory; nothing is paid for here, so no plan, role or expiry is ever granted.
 *
 * Run by hand: java -cp <classes> stubs.server.BackendServer [port]
 */
public final class BackendServer {
    private final State state = new State();
    private final Accounts accounts = new Accounts(state);
    private final Designs designs = new Designs(state);
    private final Files files = new Files(state, designs);
    private final Printing printing = new Printing(state);
    private final Community community = new Community(state);
    private final Engines engines = new Engines(state, designs);
    private final Marketplace marketplace = new Marketplace();
    private final Elements elements = new Elements();
    private final Graph graph = new Graph(state);
    private HttpServer http;
    private ExecutorService executor;
    private TlsFront tls;

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        System.setProperty("java.awt.headless", "true");
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::exchange);
        server.http.start();
        server.tls = new TlsFront(server.port());
        return server;
    }

    public void stop() {
        tls.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The CONNECT proxy that answers the fixed https hosts (https.proxyHost=localhost, https.proxyPort). */
    public int tlsPort() {
        return tls.port();
    }

    /** "http://127.0.0.1:<port>/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * "http://localhost:<port>/", the environment override value: the app then calls the API at
     * api.localhost and the premium host at premium.localhost, which must resolve to loopback.
     */
    public String overrideUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** Mail the server sent (welcome, confirmation, password reset, invitations), as JSON text. */
    public List<String> outbox() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> m : state.outbox) out.add(Json.write(m));
            return out;
        }
    }

    /** Support tickets opened on support/tickets, with their notes, as JSON text. */
    public List<String> tickets() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> t : state.tickets.values()) out.add(Json.write(t));
            return out;
        }
    }

    /** Analytics events received on business/event, as JSON text. */
    public List<String> events() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> e : state.events) out.add(Json.write(e));
            return out;
        }
    }

    /** Content automation requests received, each with the body sent ("params"), as JSON text. */
    public List<String> automations() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> a : state.automations) out.add(Json.write(a));
            return out;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                headers.put(e.getKey().toLowerCase(Locale.US), String.join(", ", e.getValue()));
            byte[] body = Req.readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            res = dispatch(ex.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(), headers, body);
        } catch (Fail f) {
            res = Res.json(f.status, f.body);
        } catch (RuntimeException e) {
            res = Res.json(500, Json.obj("message", "Internal error: " + e, "code", 500L));
        }
        byte[] out = res.body();
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, List<String>> h : res.headers.entrySet())
            for (String v : h.getValue()) ex.getResponseHeaders().add(h.getKey(), v);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        boolean empty = head || res.status == 204 || res.status == 304;
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
        ex.sendResponseHeaders(res.status, empty ? -1 : out.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    Res dispatch(String method, String rawPath, String rawQuery, Map<String, String> headers, byte[] body) {
        Req r;
        try {
            r = new Req(method, rawPath, rawQuery, headers, body);
        } catch (Fail f) {
            return Res.json(f.status, f.body);
        }
        try {
            synchronized (state) {
                r.user = state.userByCredentials(r.token, r.hash);
                Res res = route(r);
                if (res == null) throw new Fail(404, "No endpoint " + r.method + " /" + r.path);
                return res;
            }
        } catch (Fail f) {
            return Res.json(f.status, f.body);
        }
    }

    private Res route(Req r) {
        Res res = staticFiles(r);
        if (res == null && r.at("POST", "business/batch")) res = batch(r);
        if (res == null && r.at("GET", "brand/companies/*/versions.json")) res = Res.ok(Catalog.versions());
        if (res == null && r.at("POST", "grid/fetch")) res = Res.ok(Catalog.grids(r));
        if (res == null) res = marketplace.handle(r);
        if (res == null) res = graph.handle(r);
        if (res == null) res = accounts.handle(r);
        if (res == null) res = designs.handle(r);
        if (res == null) res = files.handle(r);
        if (res == null) res = printing.handle(r);
        if (res == null) res = community.handle(r);
        if (res == null) res = engines.handle(r);
        if (res == null) res = elements.handle(r);
        return res;
    }

    /** The config JSON, served at "config/..." and at "assets/config/..." as on the static hosts; Google Fonts' list and files. */
    private Res staticFiles(Req r) {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return null;
        String path = r.path.startsWith("assets/") ? r.path.substring(7) : r.path;
        switch (path) {
            case "config/app_default.json":
                return Res.ok(Catalog.withIconHost(state.config, overrideUrl()));
            case "config/creation_config.json":
                return Res.ok(Catalog.creationConfig());
            case "config/languages.json":
                return Res.ok(Catalog.languages());
            case "config/ads.json":
                return Res.ok(Json.list());
            case "apps/status/statuspage.json":
                return Res.ok(Catalog.statusPage());
            case "webfonts/v1/webfonts":
                return Res.ok(Json.obj("kind", "webfonts#webfontList", "items", Catalog.webFonts()));
            default:
                return path.startsWith("s/") ? Catalog.webFontFile(path) : null;
        }
    }

    /** business/batch: each entry {id, url, method, headers, body} is run here; answers 207. */
    @SuppressWarnings("unchecked")
    private Res batch(Req r) {
        if (!(r.json instanceof List)) throw new Fail(400, "A list of requests is required");
        List<Object> results = new ArrayList<>();
        for (Object o : (List<Object>) r.json) {
            if (!(o instanceof Map)) throw new Fail(400, "Each request must be an object");
            Map<String, Object> call = (Map<String, Object>) o;
            URI uri = URI.create(String.valueOf(call.get("url")));
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("host", r.header("host") == null ? "" : r.header("host"));
            if (call.get("headers") instanceof Map)
                for (Map.Entry<String, Object> h : ((Map<String, Object>) call.get("headers")).entrySet())
                    headers.put(h.getKey().toLowerCase(Locale.US), String.valueOf(h.getValue()));
            byte[] body = call.get("body") == null ? new byte[0] : call.get("body").toString().getBytes(StandardCharsets.UTF_8);
            Res res = dispatch(String.valueOf(call.get("method")), uri.getRawPath(), uri.getRawQuery(), headers, body);
            results.add(Json.obj("id", call.get("id"), "status", (long) res.status,
                    "body", res.json == null && res.bytes == null ? null : new String(res.body(), StandardCharsets.UTF_8)));
        }
        return Res.json(207, results);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.url());
        System.out.println("Environment override (prefsKeyEnvironmentOverride): " + server.overrideUrl());
        System.out.println("The app then calls http://api.localhost:" + server.port() + "/ and http://premium.localhost:" + server.port()
                + "/, which must resolve to 127.0.0.1 (e.g. -Djdk.net.hosts.file for a JVM, or the system resolver).");
    }
}
