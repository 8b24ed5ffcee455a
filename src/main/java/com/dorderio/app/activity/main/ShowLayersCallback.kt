/*
 * Opens the layers panel. It closes the pull-out picker and makes the layers container visible
 * before showing the fragment in it. It then closes secondary tools and balloon popups, removes
 * Layers actions through LayersActionFilter and hides the editor toolbars.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.fragment.app.FragmentContainerView
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition

internal class ShowLayersCallback(val layers: ScreenFragment) : (EditorActivity) -> Unit {
    override fun invoke(a: EditorActivity) {
        a.closePullOutPicker()
        a.findViewById<FragmentContainerView>(R.id.layersContainer).visibility = View.VISIBLE
        a.showFragment(layers, R.id.layersContainer, Transition.OPEN)
        a.closeSecondaryToolsIfOpen()
        a.dismissBalloonPopups(null)
        a.removeAll(LayersActionFilter)
        a.setEditorToolbarsHidden(true)
    }
}
