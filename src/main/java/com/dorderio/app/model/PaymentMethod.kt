/*
 * Lists the payment choices shown as toolbar items: each constant carries a flow code, an icon
 * resource, a title resource and a test key whose text becomes its content description. Only the
 * resource-id getters supply values; getIcon and getTitle return null.
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.paymentMethods
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ToolbarItem

enum class PaymentMethod(key: TestKey, val flow: String, @DrawableRes private val iconId: Int, @StringRes private val titleId: Int) : ToolbarItem {
    GOOGLE(paymentMethods.button.payWithGoogle, "g", R.drawable.source_google, R.string.pay_with_google),
    CARD(paymentMethods.button.payByCreditCard, "cc", R.drawable.ic_credit_card_24dp, R.string.pay_by_credit_card),
    /**
     * Reuses GOOGLE's test key, so both constants report the same content description.
     */
    GOOGLE_PAY(paymentMethods.button.payWithGoogle, "gp", R.drawable.google_pay_mark, com.stripe.android.R.string.google_pay);

    private val description: String = key.key
    override fun getContentDescription(): String = description

    override fun getIcon(): Drawable? = null

    override fun getIconRes(): Int = iconId

    override fun getTitle(): String? = null

    override fun getTitleRes(): Int = titleId
}
