/*
 * Retry button handler that ignores the dialog and reruns the payment's purchase match with the
 * captured response and params.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import org.json.JSONObject

internal class LicensePaymentRetryClick(
    private val payment: LicensePayment,
    private val joResponse: JSONObject,
    private val joParams: JSONObject
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        payment.matchesPurchase(joResponse, joParams)
    }
}
