/*
 * Window-insets listener that sets a bottom bar's height to 48dp plus the system bottom inset, and
 * pads its bottom by that inset so its content sits above it.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.util.ThemeUtils

object BottomInsetsHeight : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        v.layoutParams?.let {
            val ps = ThemeUtils.dpToPxInt(48)
            it.height = ps + insets.systemWindowInsetBottom
        }

        v.setPadding(
            0,
            0,
            0,
            insets.systemWindowInsetBottom
        )
    }
}
