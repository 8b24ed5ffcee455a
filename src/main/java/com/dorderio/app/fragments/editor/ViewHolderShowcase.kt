/*
 * Shows a tap-target hint on the given view with the long-press-and-drag reorder message, tied to
 * the prefsShowcasePageOrder preference key.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.certificates.R
import app.search.TapTargetHelper

class ViewHolderShowcase(private val order: PageOrder) : (View) -> Unit {
    override fun invoke(view: View) {
        TapTargetHelper.showTapTargetForFragment(
            order,
            TapTargetHelper.createShowcaseTargetFromRes(view, R.string.long_press_and_drag_a_design_to_change_the_page_order),
            R.string.prefsShowcasePageOrder
        )
    }
}
