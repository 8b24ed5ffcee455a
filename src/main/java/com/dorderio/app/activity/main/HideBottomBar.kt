/*
 * Hides the editor's bottom bar, but only when the activity reports a toolbar menu; GONE also
 * frees its layout space.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import app.resources.ViewIds as Ids

class HideBottomBar(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (activity.hasToolbarMenu())
            (activity.findCachedViewById(Ids.llEditorBottomBar) as LinearLayout).visibility = View.GONE
    }
}
