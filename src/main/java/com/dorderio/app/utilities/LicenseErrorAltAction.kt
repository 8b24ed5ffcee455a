/*
 * A no-argument action that sends license feedback through ObtainLicenseCallback.showFeedback with
 * the stored context, request params, response and exception; a null reason is passed as an empty
 * string.
 */
package com.dorderio.app.utilities

import android.app.Activity
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseErrorAltAction(
    private val reason: String?,
    private val e: Exception,
    private val context: AsyncContext<Activity>,
    private val joParams: JSONObject,
    private val response: ApiResponse<Any>
) : () -> Unit {
    override fun invoke() {
        ObtainLicenseCallback.showFeedback(context, joParams, response, reason.orEmpty(), e)
    }
}
