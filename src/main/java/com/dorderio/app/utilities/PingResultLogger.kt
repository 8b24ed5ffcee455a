/*
 * Logs the reply to a ping of the configured webrand URL. When the reply reports no connection, it
 * stores the current time under prefsKeyLastWeBrandTimeout. Unlike the internal and external
 * handlers, it records and reports no success value.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.toSafeHtmlString
import app.resources.EnvironmentConfig
import app.util.Prefs
import com.dorderio.core.util.set
import com.dorderio.core.util.log
import app.networkcheck.ApiResponse
import urls.withHttpPrefix

internal object PingResultLogger : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        with (response) {
            "${EnvironmentConfig.getWebrandUrl().withHttpPrefix()} ping ${response.code}: ${if (response.code == 200) "success" else this.body.toSafeHtmlString()}".log()

            if (noConnection) {
                val p = prefs(null)
                p.edit().putLong("prefsKeyLastWeBrandTimeout", System.currentTimeMillis()).apply()
            }
        }
    }
}
