package stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale

/** Test front for the stub backend: answers through BackendServer.dispatch and records each request line. */
class T2RecordingFront(val backend: BackendServer) {
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        http.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        http.createContext("/") { ex ->
            val headers = LinkedHashMap<String, String>()
            for ((k, v) in ex.requestHeaders) headers[k.lowercase(Locale.US)] = v.joinToString(", ")
            val body = Req.readAll(ex.requestBody)
            val uri = ex.requestURI
            requests.add(ex.requestMethod + " " + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
            val res = backend.dispatch(ex.requestMethod, uri.rawPath, uri.rawQuery, headers, body)
            val out = res.body()
            ex.responseHeaders.set("Content-Type", res.type)
            for ((k, vs) in res.headers) for (v in vs) ex.responseHeaders.add(k, v)
            val empty = ex.requestMethod == "HEAD" || res.status == 204 || res.status == 304
            ex.sendResponseHeaders(res.status, if (empty) -1 else out.size.toLong())
            if (!empty) ex.responseBody.use { it.write(out) }
            ex.close()
        }
        http.start()
    }

    val port: Int get() = http.address.port
    fun overrideUrl() = "http://localhost:$port/"
    fun stop() { http.stop(0); backend.stop() }
}
