/*
 * Stripe card-number field whose background is rounded through roundCutOut when it sits inside a
 * TextInputLayout.
 */
package com.dorderio.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.dorderio.core.util.findTextInputLayout
import com.facebook.R
import com.google.android.material.textfield.roundCutOut

class CardNumberEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : com.stripe.android.view.StripeEditText(context, attrs, defStyleAttr) {

    /**
     * Outside a TextInputLayout, or when roundCutOut yields null, the background is set unchanged.
     */
    override fun setBackground(background: Drawable?) {
        super.setBackground(
            (findTextInputLayout()?.roundCutOut(background) ?: background)
        )
    }

}
