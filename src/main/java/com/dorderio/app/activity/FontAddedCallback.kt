/*
 * Handles the result of adding a Google font family to the brand kit. A non-null font shows a done
 * toast, and null unchecks the row's switch; the list is cleared in both cases.
 */
package com.dorderio.app.activity

import android.widget.CompoundButton
import com.dorderio.app.model.BrandKitFont
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast

internal class FontAddedCallback(private val activity: GoogleFontsActivity, private val holder: GoogleFontsActivity.ViewHolder, private val button: CompoundButton) : (BrandKitFont?) -> Unit {
    override fun invoke(font: BrandKitFont?) {
        if (font != null)
            activity.toast(com.stripe.android.R.string.done)
        else {
            // Set first so onEnabledChanged returns early and this programmatic uncheck starts no
            // removal.
            holder.binding = true
            button.isChecked = false
        }

        activity.clearItems()
    }
}
