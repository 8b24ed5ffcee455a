/*
 * Callback for the license half of the payment, the counterpart of the credit-load callback. A
 * false result sets the shared error flag, licenses are marked loaded, and finishPaying checks
 * both flags. Note that the constructor takes licensesLoaded before creditLoaded.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.StockMedia
import kotlin.jvm.internal.Ref

internal class LicensePaymentLicensesLoaded(
    private val method: PaymentMethod,
    private val payment: LicensePayment,
    private val creditBasedLicenses: List<StockMedia>,
    private val error: Ref.BooleanRef,
    private val licensesLoaded: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success)
            error.element = true
        licensesLoaded.element = true
        method.finishPaying(payment, creditBasedLicenses, creditLoaded, licensesLoaded, error)
    }
}
