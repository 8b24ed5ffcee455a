/*
 * Decides how to end a license request once the Stripe payment result is known. An unpaid result
 * dismisses the dialog and ends quietly. A paid result branches on isSubscribed(): subscribed
 * users get an error report, others a warning log and a toast. Every branch finishes by passing
 * null assets to the callback.
 */
package com.dorderio.app.utilities

import android.app.Activity
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.Logger2
import app.model.BrandKitAsset
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseStripeHandler(
    private val activity: Activity,
    private val callback: (Activity, List<BrandKitAsset>?) -> Unit,
    private val licenseContentType: String?,
    private val response: ApiResponse<Any>,
    private val joParams: JSONObject,
    private val onError: ((Activity, String?, Exception, JSONObject) -> Unit)?,
    private val context: AsyncContext<Activity>
) : (Boolean) -> Unit {
    override fun invoke(paidInStripe: Boolean) {
        // Not paid: dismiss a ToolbarActivity's dialog and report no assets.
        if (!paidInStripe) {
            (activity as? com.dorderio.core.activity.ToolbarActivity)?.dismissDialog()
            callback(activity, null)
        } else if (isSubscribed()) {
            // A null content type falls back to "image", so a null type with status 402 gives
            // "use_paid_image_402_despite_subscription".
            val reason = "use_paid_${licenseContentType?.toLowerUs()
                ?: "image"}_${response.statusCode}_despite_subscription"
            // The message carries the status code, response body and request params, so the logged
            // error holds the full failing request.
            val e = Exception("payment/gateway/stripe/process failed while subscribed with ${response.statusCode} - ${response.body} ### params $joParams")
            Logger2.logError(e)
            // onError takes precedence; the contact error dialog with LicenseFeedbackAction
            // appears only when onError is null.
            onError?.invoke(activity, reason, e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, response)) ?: activity.showContactErrorDialog(
                    reason, e, action = LicenseFeedbackAction(reason, e, context, joParams, response)
                )
            callback(activity, null)
        } else {
            // The not-subscribed case is logged as a warning rather than an error, and the user
            // sees a toast instead of a dialog.
            Logger2.logWarning(Exception("payment/gateway/stripe/process failed (because ROLE_PRO was revoked) with ${response.statusCode} - ${response.body} ### params $joParams"))
            activity.showToastRes(R.string.you_have_no_active_subscriptions)
            callback(activity, null)
        }
    }
}
