/*
 * Handles the result of the roles refresh that follows a purchase. If roles were refreshed and the
 * active company can use the payment's plan, the purchase counts as unlocked: the price goes to
 * zero, the UI and form refresh, and the payment reloads. Otherwise loading stops, the root view
 * hides, and if the user is online an error alert offers retry and contact.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showAlertDialog
import app.networkcheck.ApiResponse
import org.json.JSONObject
import app.util.ThemeUtils

internal class LicensePaymentUnlockHandler(
    private val payment: LicensePayment,
    private val joResponse: JSONObject,
    private val joParams: JSONObject
) : (ApiResponse<Any?>, Boolean) -> Unit {

    override fun invoke(unlockResult: ApiResponse<Any?>, rolesRefreshed: Boolean) {
        // A null activeCompany makes the comparison false, so that case takes the error branch.
        if (rolesRefreshed && activeCompany?.canUseFromPrefs(payment.plan) == true) {
            payment.price = 0.0
            payment.updateUi()
            payment.updateFormFields()

            // Keep only the business upsell items while notifying and reloading, then restore the full cart
            val cartItems = payment.cartItems
            payment.cartItems = cartItems.filterTo(mutableListOf()) {
                it.businessUpsell
            }

            payment.notifyPaymentProgress(true)
            payment.reload()

            payment.cartItems = cartItems
        } else {
            payment.loading = false

            payment.rootView?.let { setVisibilityAnimated(View.GONE, it) }

            // assertUserIsOnline is handed an action that reruns the purchase match, and the alert
            // shows only when it returns true.
            if (payment.toolbarActivity.assertUserIsOnline(unlockResult.offline, LicensePaymentMatchesPurchase(payment, joResponse, joParams))) {
                val dialog = payment.toolbarActivity?.alertCompatMessage(
                    ThemeUtils.formatString(
                        R.string.something_went_wrong_please_contact_s,
                        ThemeUtils.getString(R.string.premium_at_app_com)
                    ),
                    null,
                    LicensePaymentAlertFactory(payment, joResponse, joParams, unlockResult)
                )

                // The two keys tag the retry and contact buttons so tests can find them.
                dialog.showAlertDialog(upgrade.button.retry.key, negativeButtonTestKey = feedback.button.contact.key)
            }
        }
    }

}
