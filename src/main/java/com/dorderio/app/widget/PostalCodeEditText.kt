/*
 * A Stripe postal code field whose background, when it sits in a TextInputLayout, is passed
 * through roundCutOut; without such a layout, or when roundCutOut returns null, the given
 * background is used unchanged.
 */
package com.dorderio.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.dorderio.core.util.findTextInputLayout
import com.facebook.R
import com.google.android.material.textfield.roundCutOut

class PostalCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : com.stripe.android.view.StripeEditText(context, attrs, defStyleAttr) {
    override fun setBackground(background: Drawable?) {
        super.setBackground(
            findTextInputLayout()
                ?.let { roundCutOut(it, background) ?: background } ?: background
        )
    }
}
