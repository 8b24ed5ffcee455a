/*
 * Calls back with getFlavor() when the map is non-null, else null; the response is ignored.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse

private class IabFlavorCallback(private val callback: (String?) -> Unit) : (ApiResponse<*>, Map<*, *>?) -> kotlin.Unit {

    override fun invoke(response: ApiResponse<*>, map: Map<*, *>?) {
        callback(if (map != null) getFlavor() else null)
    }
}
