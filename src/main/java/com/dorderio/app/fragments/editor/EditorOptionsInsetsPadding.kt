/*
 * Window-insets listener that pads one side only when svOptions is null: the left inset when
 * isRtl, otherwise the right; with svOptions set, every padding is zero.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

class EditorOptionsInsetsPadding(private val svOptions: View?, private val isRtl: Boolean) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(view: View, insets: WindowInsetsCompat) {
        view.setPadding(
            if (svOptions == null && isRtl) insets.systemWindowInsetLeft else 0,
            0,
            if (svOptions == null && !isRtl) insets.systemWindowInsetRight else 0,
            0
        )
    }
}
