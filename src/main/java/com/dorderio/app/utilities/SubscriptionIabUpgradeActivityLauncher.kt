/*
 * Starts the given activity class for a result, passing the helper's reason and the product as
 * extras; it does nothing when payments are disabled.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import com.dorderio.core.activity.ToolbarActivity

class SubscriptionIabUpgradeActivityLauncher(
    private val activityClass: Class<ToolbarActivity>?,
    private val iab: SubscriptionIab,
    private val product: String
) : (Activity) -> Unit
{
    override fun invoke(activity: Activity) {
        if (!isPaymentDisabled)
            activity.startActivityForResult(
                Intent(activity, activityClass)
                    .putExtra("argReason", iab.reason)
                    .putExtra("item", product),
                if (iab.reason.contains("brand kit", true)) 6002 else 1122
            )
    }
}
