/*
 * UI-thread callback that appends the precomputed action items to the activity through addAll.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem

class DesignEditorActivityBackgroundActionsUi(val elementActions: List<ElementActionItem>) : (DesignEditorActivity) -> Unit {

    override fun invoke(activity: DesignEditorActivity) {
        activity.addAll(elementActions)
    }
}
