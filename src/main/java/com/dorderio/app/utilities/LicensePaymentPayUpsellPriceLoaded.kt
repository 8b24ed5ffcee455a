/*
 * Handles the reply to an upsell price request. It hides the progress view and reads the monthly
 * USD price, then either shows an error or records the model and sets up Stripe card payment. It
 * writes price and upsellModel on the shared LicensePayment. updateUi and updateFormFields run
 * only on the success path.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.certificates.R
import com.dorderio.core.util.setVisibilityAnimated
import com.stripe.android.PaymentConfiguration
import app.resources.EnvironmentConfig
import app.networkcheck.ApiResponse
import org.json.JSONObject
import app.util.ThemeUtils.getString
/**
 * Handles the price response for an upsell model and, if a price came back, sets up card payment.
 */
private class LicensePaymentPayUpsellPriceLoaded(val payment: LicensePayment, val model: String) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) {
        // The progress view is hidden first, so it also goes away on the error paths below.
        payment.rootView?.let { setVisibilityAnimated(View.GONE, it) }

        // A response without data shows the error dialog and leaves price and upsellModel as they
        // were.
        val data = response.data
        if (data == null) {
            payment.toolbarActivity?.showErrorDialog()
            return
        }

        // A missing "usd" object gives 0.0 for both prices, which then shows the error dialog.
        val (monthPrice, yearPrice) = data.optJSONObject("usd")?.let {
            Pair(it.optDouble("month"), it.optDouble("year"))
        } ?: Pair(0.0, 0.0)

        // price is stored before the check, so a rejected value such as 0.0 or NaN still replaces
        // the earlier price.
        payment.price = monthPrice

        // The negated form also rejects NaN, which optDouble returns for a missing or non-numeric
        // "month".
        if (!(monthPrice > 0.0))
            payment.toolbarActivity?.showErrorDialog()
        else {
            // The upsell model is set only when a usable price exists.
            payment.upsellModel = model

            // Stripe setup needs a toolbar activity. The test key is used unless EnvironmentConfig
            // marks the build as production or staging.
            payment.toolbarActivity?.run {
                payment.apply {
                    // Stripe
                    val stripeKey = getString(
                        if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) R.string.upsell_stripe_key_test
                        else R.string.upsell_stripe_key_live
                    )
                    // The test key is used only when the build is neither release nor production.
                    PaymentConfiguration.init(
                        this@run,
                        stripeKey
                    )
                    // A changed key invalidates whatever was cached for the previous one
                    if (stripeKey != GooglePay.KeyHolder.publishableKey) {
                        // Clearing cachedClient on a new key stops a client built for the old key
                        // from being reused. An unchanged key keeps the cached client.
                        GooglePay.KeyHolder.publishableKey = stripeKey
                        GooglePay.KeyHolder.cachedClient = null
                    }
                    // Runs only after Stripe has been configured with the chosen key and the key
                    // holder has been updated.
                    onCardFormInitialized()
                }
            }

            // The UI refresh runs even when there is no toolbar activity.
            payment.apply {
                updateUi()
                updateFormFields()
            }
        }
    }
}
