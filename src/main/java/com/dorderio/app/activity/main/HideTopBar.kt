/*
 * Hides the editor's top bar, but only when the activity reports a toolbar menu; GONE also frees
 * its layout space.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.RelativeLayout
import app.resources.ViewIds as Ids

class HideTopBar(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (activity.hasToolbarMenu())
            (activity.findCachedViewById(Ids.rlEditorTopBar) as RelativeLayout).visibility = View.GONE
    }
}
