package app.websocket

/**
 * Receives every text frame of a [WebSocketClient].
 */
interface MessageListener {
    /**
     * Called once for each text frame received.
     */
    fun onMessage(text: String)
}
