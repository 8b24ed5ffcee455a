/*
 * Window-insets listener that sizes a sidebar to 48dp plus one side inset and pads it on one side
 * and at the bottom.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.util.ThemeUtils

class EditorSidebarInsets(private val isRtl: Boolean) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
            v.layoutParams?.let {
                val ps = ThemeUtils.dpToPxInt(48)
                // Width follows ThemeUtils.isRtl(): the left inset when it is true, otherwise the
                // right.
                it.width = ps + if (ThemeUtils.isRtl())
                    insets.systemWindowInsetLeft
                else
                    insets.systemWindowInsetRight
            }

            // Padding follows the constructor's isRtl instead: the left inset when true, otherwise
            // the right, plus the bottom inset.
            v.setPadding(
                if (isRtl)
                    insets.systemWindowInsetLeft
                else
                    0,
                0,
                if (isRtl)
                    0
                else
                    insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
        }
    }
