/*
 * Handles the result of an upgrade attempt. The follow-up action runs only when the user just
 * upgraded and isUnlocked now reports true. Otherwise the optional failure handler receives the
 * response.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.core.util.Logger2

private class UnlockCallback(
    val isUnlocked: () -> Boolean,
    val andDo: () -> Unit,
    val onFailure: ((ApiResponse<*>) -> Unit)? = null
) : (ApiResponse<*>, Boolean) -> Unit {
    override fun invoke(it: ApiResponse<*>, userJustUpgraded: Boolean) {
        if (userJustUpgraded && isUnlocked())
            andDo()
        else {
            // The payment went through but the role is still missing
            if (userJustUpgraded)
                // A failure without an upgrade skips this logging and goes straight to onFailure.
                Logger2.logException(Exception(
                        ("Role not granted after payment, purchase will be auto refunded: " +
                                "${it.status} ${it.result}").toSafeHtmlString()
                    ))

            onFailure?.invoke(it)
        }
    }
}
