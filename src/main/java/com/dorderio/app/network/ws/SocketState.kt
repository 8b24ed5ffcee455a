package com.dorderio.app.network.ws

/**
 * Life cycle of a web socket connection.
 */
enum class SocketState {
    OPENING,
    OPEN,
    CLOSING,
    CLOSED,
    RECONNECT_ATTEMPT
}
