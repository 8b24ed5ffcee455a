package app.networkcheck

import org.json.JSONArray
import org.json.JSONObject

/**
 * What a FirestarterK call delivers: the parsed [result] (null when there was none) and the HTTP
 * [status], or one of the codes FirestarterK uses for a call that never got an answer (525, 598, 599).
 */
class ApiResponse<T>(val result: T?, val status: Int) {
    /**
     * Names for status, kept equal to it.
     */
    val code: Int get() = status
    val statusCode: Int get() = status
    val responseCode: Int get() = status

    /** The result itself, for callers that name it so. */
    val response: T? get() = result

    /** The result when it is a JSON object, as most endpoints answer. */
    val body: JSONObject? get() = result as? JSONObject
    /**
     * The same as body: a non-object result gives null.
     */
    val json: JSONObject? get() = result as? JSONObject
    val data: JSONObject? get() = result as? JSONObject
    val content: JSONObject? get() = result as? JSONObject

    /** The result when it is a JSON array. */
    val array: JSONArray? get() = result as? JSONArray

    /**
     * Only 2xx counts as success; a 3xx or a connection code such as 598 is a failure.
     */
    val isSuccessful: Boolean get() = status in 200..299
    val isOk: Boolean get() = isSuccessful

    /** The call never reached the server: no network, a timeout or a TLS failure. */
    val noConnection: Boolean get() = status == 525 || status == 598 || status == 599

    /** The server's error message, when the failed call answered with one. */
    val error: String?
        get() = if (isSuccessful) null else body?.optString("message")?.takeIf { it.isNotEmpty() }
            ?: body?.optString("error")?.takeIf { it.isNotEmpty() }

    /**
     * The same as error.
     */
    val message: String? get() = error

    /**
     * Allows val (result, status) = response.
     */
    operator fun component1(): T? = result
    operator fun component2(): Int = status

    override fun toString() = "ApiResponse(status=$status, result=$result)"
}
