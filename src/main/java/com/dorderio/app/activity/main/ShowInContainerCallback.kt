/*
 * Shows a screen fragment in a container. First it stores the restrictions as a JSON string
 * argument so the screen can read them, and afterwards it refreshes the system UI. The
 * restrictions come from the invoked activity a, while showInContainer runs on the activity given
 * to the constructor.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import com.dorderio.app.utilities.refreshSystemUi
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import app.search.ensureArguments

internal class ShowInContainerCallback(val container: Int, val screen: ScreenFragment, val activity: EditorActivity, val transition: Transition, val addToBackStack: Boolean, val append: Boolean, val isScreen: Boolean) : (EditorActivity) -> Unit {
    override fun invoke(a: EditorActivity) {
        // Only the main container reveals the editor overlay; showing a screen in any other
        // container leaves the overlay as it is.
        if (container == R.id.container) {
            a.findViewById<LinearLayout>(R.id.llEditorOverlay).visibility = View.VISIBLE
        }
        screen.ensureArguments().putString("argRestrictions", a.restrictions.toString())
        activity.showInContainer(container, screen, transition, addToBackStack, append, isScreen)
        a.refreshSystemUi()
    }
}
