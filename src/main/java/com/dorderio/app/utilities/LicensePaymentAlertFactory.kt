/*
 * Fills an Anko alert builder with two buttons for a failed unlock. Retry reruns the purchase
 * match with the same response and params. The negative button, labelled with the support address
 * from Defaults, opens the purchase feedback form with the unlock result attached.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.certificates.R
import app.billing2.Defaults
import org.jetbrains.anko.AlertBuilder
import app.networkcheck.ApiResponse
import org.json.JSONObject
import app.util.ThemeUtils

internal class LicensePaymentAlertFactory(
    private val payment: LicensePayment,
    private val joResponse: JSONObject,
    private val joParams: JSONObject,
    private val unlockResult: ApiResponse<Any?>
) : (AlertBuilder<AlertDialog>) -> Unit {

    override fun invoke(builder: AlertBuilder<AlertDialog>) {
        with(builder) {
            positiveButton(R.string.retry, LicensePaymentRetryClick(payment, joResponse, joParams))
            negativeButton(
                ThemeUtils.formatString(
                    R.string.contact_s,
                    Defaults.supportEmail
                ),
                LicensePaymentContactFeedback(payment, unlockResult)
            )
        }
    }

}
