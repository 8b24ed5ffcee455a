/*
 * Holds a list of element actions and adds them all to whichever editor activity it is invoked
 * with.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem

internal class AddElementActionsToEditor(private val elementActions: List<ElementActionItem>) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.addAll(elementActions)
    }
}
