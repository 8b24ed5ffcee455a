/*
 * Window-insets listener that pads a view by the left and right system insets only, with zero top
 * and bottom padding.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

object EdgeInsetsPaddingB : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        v.setPadding(
            insets.systemWindowInsetLeft,
            0,
            insets.systemWindowInsetRight,
            0
        )
    }
}
