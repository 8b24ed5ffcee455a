/*
 * Starts the Stripe outcome handling for an activity by passing a LicenseStripeHandler to
 * launchOnMain. All stored request data is forwarded unchanged, and the activity it receives
 * becomes part of that handler.
 */
package com.dorderio.app.utilities

import android.app.Activity
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import app.model.BrandKitAsset
import app.networkcheck.ApiResponse
import org.json.JSONObject

class LicenseStripeStarter(
    private val callback: (Activity, List<BrandKitAsset>?) -> Unit,
    private val licenseContentType: String?,
    private val response: ApiResponse<Any>,
    private val joParams: JSONObject,
    private val onError: ((Activity, String?, Exception, JSONObject) -> Unit)?,
    private val context: AsyncContext<Activity>
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // The handler gets this activity as its own field, so it later dismisses dialogs, shows
        // messages and calls back against it.
        activity.launchOnMain(
            action = LicenseStripeHandler(
                activity,
                callback,
                licenseContentType,
                response,
                joParams,
                onError,
                context
            )
        )
    }
}
