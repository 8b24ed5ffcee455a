/*
 * Callback for the credit half of a payment that waits on both credits and licenses. A null credit
 * sets the shared error flag, then credit is marked loaded. finishPaying then checks both shared
 * flags and the error.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.StockMedia
import kotlin.jvm.internal.Ref

internal class LicensePaymentCreditLoaded(
    private val method: PaymentMethod,
    private val payment: LicensePayment,
    private val creditBasedLicenses: List<StockMedia>,
    private val error: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef,
    private val licensesLoaded: Ref.BooleanRef
) : (Int?) -> Unit {
    override fun invoke(credit: Int?) {
        if (credit == null)
            error.element = true
        creditLoaded.element = true
        method.finishPaying(payment, creditBasedLicenses, creditLoaded, licensesLoaded, error)
    }
}
