/*
 * Reports a marketplace license failure for a given activity and then ends the request by handing
 * null assets to the callback.
 */
package com.dorderio.app.utilities

import android.app.Activity
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import app.model.BrandKitAsset
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseErrorAltHandler(
    private val onError: ((Activity, String?, Exception, JSONObject) -> Unit)?,
    private val e: Exception,
    private val callback: (Activity, List<BrandKitAsset>?) -> Unit,
    private val joParams: JSONObject,
    private val response: ApiResponse<Any>,
    private val context: AsyncContext<Activity>
) : (Activity) -> Unit {
    private val reason = "marketplace_license_error"

    override fun invoke(activity: Activity) {
        // When onError is set it receives the fixed reason, the exception and a new JSON object
        // filled with request params and response; the contact error dialog, whose action is
        // LicenseErrorAltAction, appears only when onError is null.
        onError?.invoke(activity, reason, e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, response)) ?:
        activity.showContactErrorDialog(reason, e, action = LicenseErrorAltAction(reason, e, context, joParams, response))
        // Runs after either branch, so the caller gets null.
        callback(activity, null)
    }
}
