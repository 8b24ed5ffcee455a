/*
 * Saves the design with false as the second argument, naming the ActionOnSave it comes before in
 * the save reason.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.enumName

class DesignEditorActivityLogBeforeAction(
    val action: DesignEditorActivity.ActionOnSave,
    val activity: DesignEditorActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.saveDesign("before triggering action ${action.enumName}", false)
    }
}
