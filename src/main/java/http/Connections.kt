package http

import java.net.HttpURLConnection

/**
 * Closes the response streams of [connection] and disconnects it; failures are ignored, since the
 * connection is being dropped anyway.
 */
fun closeConnection(connection: HttpURLConnection) {
    try {
        // errorStream is null when the server sent no error body.
        connection.errorStream?.close()
    } catch (t: Throwable) {
    }

    try {
        // inputStream throws for an error status, so it gets its own try after errorStream.
        connection.inputStream?.close()
    } catch (t: Throwable) {
    }

    // Runs even when both closes failed.
    connection.disconnect()
}
