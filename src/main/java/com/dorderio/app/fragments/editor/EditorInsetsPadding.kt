/*
 * Window-insets listener that pads a view's bottom by the system bottom inset and only one side:
 * the right inset when isRtl, otherwise the left.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

class EditorInsetsPadding(private val isRtl: Boolean) : (View, WindowInsetsCompat) -> Unit{
    override fun invoke(rv: View, insets: WindowInsetsCompat) {
        rv.setPadding(
            if (isRtl)
                0
            else
                insets.systemWindowInsetLeft,
            0,
            if (isRtl)
                insets.systemWindowInsetRight
            else
                0,
            insets.systemWindowInsetBottom
        )
    }
}
