package app.websocket

/**
 * Called when a [WebSocketClient] event of the name it is registered under happens.
 */
interface EventCallback {
    /**
     * No arguments: only the fact that the event happened is passed.
     */
    fun onEvent()
}
