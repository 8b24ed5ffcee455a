/*
 * Hides the editor top bar, but only when the activity has a toolbar menu; it runs from the title
 * fade-in when printing starts.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.RelativeLayout
import com.dorderio.certificates.R

class HideTopBarAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (activity.hasToolbarMenu())
            activity.findViewById<RelativeLayout>(R.id.rlEditorTopBar).visibility = View.GONE
    }
}
