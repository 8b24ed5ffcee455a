package com.dorderio.app.network

/**
 * An unchecked JSON error, for code that cannot throw the checked JSONException.
 */
class JSONRuntimeException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
