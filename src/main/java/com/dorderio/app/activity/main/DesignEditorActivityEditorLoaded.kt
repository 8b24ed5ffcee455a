/*
 * Marks the editor as loaded, then refreshes the tools fragment if one is present.
 */
package com.dorderio.app.activity.main


class DesignEditorActivityEditorLoaded(
    val activity: DesignEditorActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.onEditorLoaded()
        activity.toolsFragment?.refresh()
    }
}
