/*
 * Wraps an OkHttp web socket and tracks its SocketState. Each text message goes to messageListener
 * and also to any callback registered under the message's "event" field, and callbacks under
 * "open", "closed" and "reconnecting" follow the connection. A failure cancels the socket and
 * schedules a reconnect with growing delay on a main-thread handler. close cancels that schedule.
 */
package app.websocket

import android.os.Handler
import android.os.Looper
import kotlin.math.roundToInt
import com.dorderio.core.util.Logger2
import com.dorderio.app.network.ws.SocketState
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.min
import kotlin.math.pow

internal class WebSocketClient(private val client: OkHttpClient, private val request: Request?) {
    /**
     * The socket is held as RealWebSocket so that a closed socket can be reconnected with
     * connect(client) instead of being rebuilt.
     */
    private var webSocket: RealWebSocket? = null
    var messageListener: MessageListener? = null
    var state = SocketState.CLOSED
    private val eventListeners = HashMap<String, Any>()
    private val handler = Handler(Looper.getMainLooper())
    private var reconnectAttempts = 0
    private var reconnecting = false

    /**
     * With no socket, one is created. A closed socket is reconnected. In any other state the call
     * returns without changing the state.
     */
    fun connect() {
        if (webSocket == null) {
            webSocket = client.newWebSocket(request!!, listener) as RealWebSocket
        } else if (state == SocketState.CLOSED) {
            webSocket?.connect(client)
        } else {
            return
        }
        state = SocketState.OPENING
    }

    /**
     * Closes the socket normally; a reconnect already scheduled is dropped.
     */
    fun close() {
        // Drops a pending reconnect so that it cannot reopen the socket after close.
        handler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, null)
        // This stays CLOSING until onClosed reports CLOSED.
        state = SocketState.CLOSING
    }

    private val listener = object : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger2.debug("Socket connection closed with reason '$reason'")
            state = SocketState.CLOSED
            (eventListeners["closed"] as EventCallback?)?.onEvent()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger2.debug("Close request from server with reason '$reason'")
            state = SocketState.CLOSING
            // Answers the server's close with code 1000 to complete the closing handshake.
            webSocket.close(1000, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (!reconnecting) {
                reconnecting = false
                Logger2.debug("Socket connection fail, try to reconnect. ($reconnectAttempts)")

                state = SocketState.RECONNECT_ATTEMPT
                // The socket is cancelled and nulled, so the scheduled connect() builds a fresh
                // one through newWebSocket.
                this@WebSocketClient.webSocket?.let { client ->
                    client.cancel()
                    this@WebSocketClient.webSocket = null
                }
                (eventListeners["reconnecting"] as EventCallback?)?.onEvent()
                val reconnectCount = min(7, reconnectAttempts)
                // Attempts are capped at 7. With 0 attempts the delay is 0 s, with 1 it is 0.5,
                // which rounds to 1 s, and with 3 it is 3.5, which rounds to 4 s. The cap gives
                // 127/2 = 63.5, which rounds to 64 s.
                val delay = ((2.0.pow(reconnectCount.toDouble()) - 1) / 2).roundToInt()
                handler.run {
                    // Clearing first keeps at most one reconnect pending.
                    removeCallbacksAndMessages(null)
                }
                handler.postDelayed({
                    // The count rises before each try so the next failure waits longer. onOpen
                    // resets it to 0.
                    reconnectAttempts++
                    connect()
                }, (delay * 1000).toLong())
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Logger2.debug("Ws message received $text")
            messageListener?.onMessage(text)
            try {
                val json = JSONObject(text)
                // A non-JSON message or one without "event" throws JSONException, which is caught
                // below. messageListener has already received the raw text either way.
                val event = json.getString("event")
                (eventListeners[event] as EventCallback?)?.onEvent()
            } catch (ex: JSONException) {
                Logger2.log(6, "Ws message format ex")
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger2.debug("Socket has been opened successfully.")
            // A successful open resets the backoff, so the next failure retries at once.
            reconnectAttempts = 0
            if (eventListeners["open"] != null) {
                (eventListeners["open"] as EventCallback).onEvent()
            }
            state = SocketState.OPEN
        }
    }
}
