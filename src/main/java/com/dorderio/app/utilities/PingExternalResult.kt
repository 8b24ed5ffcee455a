/*
 * Handles the reply to the external ping. It logs the status, plus a safe HTML form of the body
 * unless the code is 200. When the reply reports no connection, it stores the current time under
 * prefsKeyLastExternalTimeout.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.toSafeHtmlString
import app.util.Prefs
import com.dorderio.core.util.set
import com.dorderio.core.util.log
import kotlin.jvm.internal.Ref
import app.networkcheck.ApiResponse
import urls.withHttpPrefix

internal class PingExternalResult(private val externalPingUrl: String, private val success: Ref.BooleanRef, private val callback: ((Boolean) -> Unit)?) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        with (response) {
            "${externalPingUrl.withHttpPrefix()} ping ${response.code}: ${if (response.code == 200) "success" else this.body.toSafeHtmlString()}".log()

            if (noConnection) {
                val p = prefs(null)
                p.edit().putLong("prefsKeyLastExternalTimeout", System.currentTimeMillis()).apply()
            }

            // Any code below 300 counts as success: 204 gives true, while 301 and 404 give false.
            // The shared ref holds the result for the caller, and the optional callback receives
            // the same value.
            success.element = response.code < 300
            callback?.invoke(success.element)
        }
    }
}
