/*
 * Parses a search-provider response into a map from provider name to a string list. Each list
 * keeps only the entries prefixed by its provider name. The map then replaces the shared details
 * cache and is passed to the callback.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import com.dorderio.app.model.Cache
import com.dorderio.core.util.fromJsonSafely
import org.json.JSONObject
import app.billing2.StringListMapTypeToken

/** @see withSearchProviders */
private class WithSearchProvidersResponseHandler(val callback: (Map<String, List<String>>?) -> Unit) : (ApiResponse<*>) -> Unit {
    override fun invoke(result: ApiResponse<*>) {
        // A null or empty object skips parsing, so the cache is left unchanged and the callback
        // receives null.
        val details = (result.result as JSONObject?)?.takeIf { it.length() > 0 }?.toString()?.let {
            it.fromJsonSafely(StringListMapTypeToken(), "")
        }

        if (details != null) {
            details.forEach { (provider, providerInformation) ->
                providerInformation.removeAll { !it.startsWith(provider) }
            }

            Cache.detailsCache.apply {
                clear()
                putAll(details)
            }
        }

        callback(details)
    }
}
