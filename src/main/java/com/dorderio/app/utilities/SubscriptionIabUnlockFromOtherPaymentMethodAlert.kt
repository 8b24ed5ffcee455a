package com.dorderio.app.utilities

import base.getString
import ca.a_2
import com.dorderio.certificates.R
import config.ContactEmail
import network.ApiResponse

/**
 * Alert body shown when unlocking via another payment method fails; offers a retry of the same
 * product and a contact option.
 */
class SubscriptionIabUnlockFromOtherPaymentMethodAlert(
    private val iab: SubscriptionIab,
    private val product: String,
    private val result: ApiResponse<*>,
) : (a_2) -> Unit
{
    override fun invoke(builder: a_2) {
        builder.i(R.string.retry, UnlockRetryAction(iab, product))
        builder.c(R.string.contact_s.getString(ContactEmail), UnlockContactAction(iab, result))
    }
}
