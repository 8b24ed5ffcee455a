package com.dorderio.app.network

/**
 * HTTP methods a [FirestarterK] request can use; the enum name is the method sent.
 */
enum class MethodType {
    /**
     * The name is the method sent, so renaming an entry changes the request.
     */
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
}
