/*
 * Runs later as a callback and is built from the request parameters, the server response, the
 * exception and the missing media. It reads these only once the form has loaded, then writes the
 * email and the report into Support's shared fields.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia
import org.json.JSONObject

/**
 * Runs after a failed paid license request. It opens the purchase feedback form with a report
 * attached, so support sees the error, the server response and which licenses are still missing.
 */
private class LicensePaymentOnPaidFailureFeedback(
    val payment: LicensePayment,
    val joParams: JSONObject,
    val joResponse: JSONObject?,
    val exception: Exception,
    val missingLicenses: List<StockMedia>
) : (() -> Unit) {
    /**
     * Nothing happens without a toolbar activity. The report gives the exception's simple class
     * name and message, the raw response (printed as null when absent) and the licenseId of each
     * missing media, in list order.
     */
    override fun invoke() {
        // The fields are filled in onLoaded because the form's fields exist only once it has
        // loaded.
        payment.toolbarActivity?.showFeedbackForm(Support.PURCHASE, includeReport = true, onLoaded = {
            joParams.optString("inputEmail").takeIf { it.isNotBlank() }?.let {
                // A blank or absent email leaves whatever value the field already holds.
                Support.userTextField4 = it
            }

            Support.customReport = "error = ${exception::class.java.simpleName}, errorBody = ${exception.message}, response = $joResponse, missingLicenses = ${missingLicenses.map { it.licenseId }}"
        })
    }
}
