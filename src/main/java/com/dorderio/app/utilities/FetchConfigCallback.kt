/*
 * Stores the response data as the global Dorderio config, then passes the response on to the
 * callback if one was given.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import app.networkcheck.ApiResponse
import org.json.JSONObject

private class FetchConfigCallback(private val callback: ((ApiResponse<JSONObject?>) -> Unit)?) : (ApiResponse<JSONObject?>) -> kotlin.Unit {

    override fun invoke(response: ApiResponse<JSONObject?>) {
        Dorderio.config = response.data
        callback?.invoke(response)
    }
}
