/*
 * Posts a cmdExecuteElementAction event requesting the ReplaceImage element action.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event

object HandleReplaceImageAction : () -> Unit {
    override fun invoke() {
        Event("cmdExecuteElementAction", ElementActionType.ReplaceImage).post(0)
    }
}
