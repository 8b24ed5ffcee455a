/*
 * Dismisses the dialog only when the activity is a ToolbarActivity, then reports no assets by
 * passing null to the callback.
 */
package com.dorderio.app.utilities

import android.app.Activity
import app.model.BrandKitAsset

class LicenseNoAssetsHandler(private val callback: (Activity, List<BrandKitAsset>?) -> Unit) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        (activity as? com.dorderio.core.activity.ToolbarActivity)?.dismissDialog()
        callback(activity, null)
    }
}
