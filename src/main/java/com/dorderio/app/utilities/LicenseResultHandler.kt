/*
 * Delivers the outcome of a license request to the callback and, when a failure was recorded,
 * reports it afterwards. The shared success flag decides whether the stored assets or null are
 * delivered; the reason and exception decide whether a report follows.
 */
package com.dorderio.app.utilities

import android.app.Activity
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import kotlin.jvm.internal.Ref
import app.model.BrandKitAsset
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseResultHandler(
    private val callback: (Activity, List<BrandKitAsset>?) -> Unit,
    private val success: Ref.ObjectRef<Boolean?>,
    private val assets: List<BrandKitAsset>,
    private val reason: String?,
    private val e: Exception?,
    private val onError: ((Activity, String?, Exception, JSONObject) -> Unit)?,
    private val joParams: JSONObject,
    private val response: ApiResponse<Any>,
    private val context: AsyncContext<Activity>
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // Only a flag holding true delivers the assets; false and null both dismiss a
        // ToolbarActivity's dialog and deliver null.
        val result = if (success.element == true) {
            assets
        } else {
            (activity as? com.dorderio.core.activity.ToolbarActivity)?.dismissDialog()
            null
        }
        callback(activity, result)
        // Both the reason and the exception are needed to report; onError takes precedence, and
        // the suggest-contact dialog with LicenseSuggestAction appears only when onError is null.
        if (reason != null && e != null) {
            onError?.invoke(activity, reason, e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, response)) ?: activity.showSuggestContactDialog(reason,
                action = LicenseSuggestAction(reason, e, context, joParams, response))
        }
    }
}
