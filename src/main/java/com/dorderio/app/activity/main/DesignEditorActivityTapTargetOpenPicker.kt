/*
 * Tap-target callback that hands a click on the highlighted target to the design editor's
 * canShowPicker, holding the activity as long as it lives.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

class DesignEditorActivityTapTargetOpenPicker(
    val activity: DesignEditorActivity
) : Function1<TapTargetAction, Unit> {
    override fun invoke(action: TapTargetAction) {
        // Only a click on the tap target opens the default picker; dismissals do nothing.
        if (action == TapTargetAction.CLICK) {
            activity.canShowPicker()
        }
    }
}
