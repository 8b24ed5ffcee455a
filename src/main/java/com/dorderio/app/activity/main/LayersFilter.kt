/*
 * Keeps only the screen fragments whose screen is the simple editor.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment

internal object LayersFilter : (ScreenFragment) -> Boolean {
    override fun invoke(s: ScreenFragment): Boolean {
        return s.screen == Screen.SIMPLE_EDITOR
    }
}
