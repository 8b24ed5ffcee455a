/*
 * Signs a user in against a started backend and opens CreditOfferActivity as if reached by
 * redirect. It then sets a monthly product as the order so the card form appears, and applies a
 * made-up discount code. The test passes only if the price text matches, the invalid-code error
 * shows and neither premium nor paid flag is set.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.callbacks.CardPaymentFragment
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.utilities.isPaidUser
import com.dorderio.app.utilities.isPremium
import com.dorderio.certificates.R
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Card payment of a monthly plan: the form shows the price, an unknown discount code is refused, nothing gets paid. */
@RunWith(RobolectricTestRunner::class)
class CardPaymentDiscountTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun unknownDiscountCodeIsRefusedAndUserStaysUnpaid() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "card-${System.nanoTime()}@example.com", JobSupport.SignInStore.PREFS)
            val app = RuntimeEnvironment.getApplication()
            val offer = Robolectric.buildActivity(CreditOfferActivity::class.java,
                Intent(app, CreditOfferActivity::class.java).putExtra("argReason", "test").putExtra("FROM_REDIRECT", true)).setup().get()
            // What the card payment method does: Iab.showCardPayment with the product
            offer.setOrderId("com.dorderio.pro.monthly.2")
            // Waits 1.5 seconds on a condition that never holds, so the card fragment has time to
            // be added; single() fails if there are none or several.
            JobSupport.waitFor(1500) { false }
            val form = offer.supportFragmentManager.fragments.filterIsInstance<CardPaymentFragment>().single().requireView()
            assertEquals("Billed monthly at \$9.95", form.findViewById<TextView>(R.id.tvPrice).text.toString())

            val code = form.findViewById<EditText>(R.id.etDiscountCode)
            code.setText("NOPE123")
            form.findViewById<View>(R.id.bApplyDiscount).performClick()
            // The EditText sits in the TextInputLayout's inner frame, so the error is read from
            // its grandparent.
            val layout = code.parent.parent as TextInputLayout
            // The wait's result is ignored. If no error appears within five seconds, the next
            // assertion fails on the null error.
            JobSupport.waitFor(5000) { layout.error != null }
            assertEquals(offer.getString(R.string.invalid_discount_code), layout.error.toString())
            assertFalse(isPremium)
            assertFalse(isPaidUser)
        } finally {
            // Stopped in finally, so a failed assertion still frees the backend.
            server.stop()
        }
    }
}
