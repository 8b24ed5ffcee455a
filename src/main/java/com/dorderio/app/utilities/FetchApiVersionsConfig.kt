/*
 * Forces the request to skip the HTTP cache and always go to the network.
 */
package com.dorderio.app.utilities

import okhttp3.CacheControl
import okhttp3.Request

internal object FetchApiVersionsConfig : (Request.Builder) -> Unit {
    override fun invoke(builder: Request.Builder) {
        builder.cacheControl(CacheControl.FORCE_NETWORK)
    }
}
