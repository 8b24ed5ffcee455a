/*
 * A callback that, when run, sets the paying flag of a shared LicensePayment back to false.
 */
package com.dorderio.app.utilities

private class LicensePaymentPayingReset(val payment: LicensePayment) : (() -> Unit) {
    /**
     * Clears the paying flag so another payment can start.
     */
    override fun invoke() { payment.paying = false }
}
