/*
 * Sets the app bar height to the given view's height, skipping a null app bar, then refreshes the
 * system UI.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.refreshSystemUi
import util.setAppBarHeight

internal class ShowSecondaryToolsCallback(val activity: EditorActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        activity.appBarLayout?.setAppBarHeight(v.height)
        activity.refreshSystemUi()
    }
}
