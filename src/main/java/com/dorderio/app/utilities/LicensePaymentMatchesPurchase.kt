/*
 * No-argument action that reruns the payment's purchase match with a captured response and request
 * params.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class LicensePaymentMatchesPurchase(
    private val payment: LicensePayment,
    private val joResponse: JSONObject,
    private val joParams: JSONObject
) : () -> Unit {

    override fun invoke() {
        payment.matchesPurchase(joResponse, joParams)
    }

}
