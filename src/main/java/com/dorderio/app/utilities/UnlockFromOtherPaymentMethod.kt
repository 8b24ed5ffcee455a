/*
 * Handles the server response when unlocking through another payment method. Validation is reset
 * first. Then the response status and a success callback are passed to assertUserIsOnline, and
 * when that returns true, an alert asks the user to contact support and offers retry and contact
 * buttons.
 */
package com.dorderio.app.utilities

import app.networkcheck.ApiResponse
import app.util.ThemeUtils
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.showAlertDialog

internal class UnlockFromOtherPaymentMethod(private val subscriptionIab: SubscriptionIab, private val product: String) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        subscriptionIab.resetValidation()

        // The alert's buttons act through SubscriptionIabUnlockFromOtherPaymentMethodAlert, which
        // receives the product and the response.
        if (subscriptionIab.activity.assertUserIsOnline(response.isOk, success = UnlockFromOtherPaymentMethodSuccess(subscriptionIab, product)))
            subscriptionIab.activity?.alertCompatMessage(ThemeUtils.formatString(R.string.something_went_wrong_please_contact_s, ThemeUtils.getString(R.string.premium_at_app_com)), null, SubscriptionIabUnlockFromOtherPaymentMethodAlert(subscriptionIab, product, response))
                .showAlertDialog(upgrade.button.retry.key, feedback.button.contact.key)
    }
}
