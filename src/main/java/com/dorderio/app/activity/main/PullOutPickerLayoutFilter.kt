/*
 * Accepts the coordinator layout only after it has been laid out and while the stored editor
 * height is positive.
 */
package com.dorderio.app.activity.main

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.core.util.hasLaidOut

internal class PullOutPickerLayoutFilter(val editorHeight: Int) : (CoordinatorLayout) -> Boolean {
    override operator fun invoke(item: CoordinatorLayout) = item.hasLaidOut && editorHeight > 0
}
