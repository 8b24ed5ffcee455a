/*
 * Handles the server response to a payment request made with the given parameters. It first hides
 * the root view, then either treats the payment as done or sorts the failure into one of these
 * cases: no connection, a plain-text or JSON message, or an unrecognised result. Only status 400
 * messages become retryable pending states. Other messages go to handler.logEvent. Unrecognised
 * results while online open a contact dialog whose action leads to the support form.
 */
package com.dorderio.app.utilities

import android.view.View

import app.networkcheck.ApiResponse

import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.util.setVisibilityAnimated

import org.json.JSONObject

import resources.getString

import app.util.ThemeUtils.getString
import com.dorderio.core.util.Logger2

internal class PaymentResultHandler(
    private val handler: Stripe,
    private val joParams: JSONObject,
    private val payingWithCredits: Boolean,
    private val method: PaymentMethod,
    private val sourceOrToken: String
) : (ApiResponse<out Any>) -> Unit {
    override fun invoke(response: ApiResponse<out Any>) {
        handler.rootView?.setVisibilityAnimated(View.GONE)

        // Both checks must pass. A successful status whose JSON doesn't match the sent parameters
        // falls through to the error branches.
        if (response.code < 300 && handler.matchesPurchase(response.result as? JSONObject, joParams)) {
            Logger2.v("jsonResult: ${response.result}")
            handler.setLoading(true)

            // Announces success with the product id, status, sent parameters and raw result.
            Event("cmdNotifyPaymentSuccessful", handler.productId, response.code, joParams.toString(), response.result).post(0L)

            // A credit payment changes the balance, so the credit is fetched again.
            if (payingWithCredits)
                handler.toolbarActivity.fetchCredit(null)
        } else
            if (response.noConnection) {
                // Loss of connection is shown as a pending state that isn't retryable.
                handler.setPendingState(getString(R.string.please_check_your_connection), isRetryable = false)
            } else if (response.code == 400 && !(response.result as? String)?.replace("\"", "", false).isNullOrEmpty()) {
                // A quoted plain-text error from the server is shown as it is
                Logger2.error(Exception("Process $method payment failed for $sourceOrToken, status ${response.code} ${response.result}"))
                // Example: a result of "\"Card declined\"" is shown as Card declined. A 400 body
                // made only of quotes counts as empty and falls to the later branches.
                handler.setPendingState((response.result as String).removeSurrounding("\""), isRetryable = true)
            } else if (response.result is JSONObject && (response.result as JSONObject).has("message")) {
                Logger2.error(Exception("Process $method payment failed for $sourceOrToken, status ${response.code} ${response.result}"))
                val errorMessage = (response.result as JSONObject).getString("message")

                // Only a 400 JSON message becomes a retryable pending state. Other statuses pass
                // the message to logEvent with the sent parameters.
                if (response.code == 400) {
                    handler.setPendingState(errorMessage, isRetryable = true)
                } else {
                    handler.logEvent("stripe", errorMessage, joParams)
                }
            } else if (response.result is String) {
                Logger2.error(Exception("Process $method payment failed for $sourceOrToken, status ${response.code} ${response.result}"))
                // Any string result not handled above, such as a non-400 status or an all-quotes
                // 400 body, is logged with its surrounding quotes removed.
                handler.logEvent("stripe", (response.result as String).removeSurrounding("\""), joParams)
            } else if (!handler.toolbarActivity.isOffline()) {
                Logger2.error(Exception("Process $method payment failed for $sourceOrToken, status ${response.code} ${response.result.toSafeHtmlString()}"))

                // Loading stops before the contact dialog appears, so the user isn't left on a
                // spinner.
                handler.setLoading(false)

                handler.toolbarActivity?.showContactErrorDialog(action = PaymentSupportAction(handler, joParams, response))
            } else {
                // When offline, only the loading state is cleared and no dialog is shown.
                handler.setLoading(false)
            }
    }
}
