/*
 * Opens the pull-out text editor for an element. It shows the expand chevron and hides and clears
 * the picker title. It then adds a new editor fragment that carries the element's type and text.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.certificates.R
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import fragments.putArgText
import com.dorderio.core.util.withArgs

internal class ShowTextEditorCallback(val element: EditorElement) : (EditorActivity) -> Unit {
    override fun invoke(a: EditorActivity) {
        a.findViewById<ImageView>(R.id.ivExpandChevron).visibility = View.VISIBLE
        a.findViewById<TextView>(R.id.tvPickerTitle).visibility = View.GONE
        a.findViewById<TextView>(R.id.tvPickerTitle).text = null
        val fragment = Screen.PULL_OUT_TEXT_EDITOR.create()
        // The type is passed as its enum ordinal, so the reader must map it back by position.
        fragment.withArgs("argElementType" to element.type.ordinal)
        fragment.putArgText(element.text)
        a.addPullOutFragment(16, fragment)
    }
}
