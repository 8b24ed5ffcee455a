/*
 * Shows the screen in the pull-out picker, then posts a nested scrolling lock toggle event with
 * nestedScrollingEnabled set, passing 200L to post.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment

internal class ShowFontPickerCallback(val screen: ScreenFragment) : (EditorActivity) -> Unit {
    override fun invoke(a: EditorActivity) {
        a.loadAndShowInPulloutPicker(screen)
        Event("cmdToggleNestedScrollingLock", nestedScrollingEnabled = true).post(200L)
    }
}
