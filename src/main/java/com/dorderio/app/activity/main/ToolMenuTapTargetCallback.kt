/*
 * On a click while no tools fragment is open, it first calls onPickerOpened and clears the
 * selection if actions are visible. It then shows the pages and export showcase.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

internal class ToolMenuTapTargetCallback(val activity: EditorActivity) : (TapTargetAction) -> Unit {
    override fun invoke(action: TapTargetAction) {
        if (activity.toolsFragment == null && action == TapTargetAction.CLICK) {
            if (activity.actionsVisible) {
                activity.onPickerOpened()
                activity.clearSelection()
            }
            activity.showPagesAndExportShowcase()
        }
    }
}
