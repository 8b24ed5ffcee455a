package web

import com.dorderio.app.network.FirestarterK
import okhttp3.Request
import okhttp3.Response

/**
 * Runs a [FirestarterK] request on its own thread: it first waits for a silent sign in in
 * progress, then executes the request and hands the body to [responseCallback].
 */
class AsyncRequest<T>(
    private val firestarter: FirestarterK<T>,
    private val requestBuilder: Request.Builder,
    private val responseCallback: (String?, Response) -> Unit,
    private val sync: Boolean,
    private val originalUrl: String
) : Runnable {

    override fun run() {
        // The wait comes first, so the request is built and sent after any silent sign-in in
        // progress.
        FirestarterK.awaitSilentSignIn(firestarter)
        FirestarterK.executeRequest(firestarter, requestBuilder, responseCallback, sync, originalUrl)
    }
}
