/*
 * Runs on the UI thread and appends the computed action items via the activity's addAll.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem

class DesignEditorActivityImageUpdateUi(val elementActions: List<ElementActionItem>) : (DesignEditorActivity) -> Unit {

    override fun invoke(activity: DesignEditorActivity) {
        activity.addAll(elementActions)
    }
}
