package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.certificates.R
import app.search.TapTargetHelper

/**
 * Shows a tap-target hint about long-pressing and dragging to reorder segments. The hint is
 * anchored on the given view and tied to the prefsShowcaseVideoOrder preference key.
 */
internal class VideoOrImageShowcaseCallback(
    private val parts: VideoParts
) : (View) -> Unit {
    override fun invoke(it: View) {
        TapTargetHelper.showTapTargetForFragment(
            parts,
            TapTargetHelper.createShowcaseTargetFromRes(
                it,
                R.string.long_press_and_drag_a_segment_to_change_the_order
            ),
            R.string.prefsShowcaseVideoOrder
        )
    }
}
