/*
 * Opens the restricted picker for an element that has image options, passing the options as an
 * array along with the content type that matches the element. It returns true only when the picker
 * was opened.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.RestrictedContentType
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import extensions.setContentTypeIndex
import com.dorderio.core.util.withArgs

internal class ShowRestrictedPicker(private val activity: DesignEditorActivity, private val element: EditorElement) : () -> Boolean {
    override fun invoke(): Boolean {
        val options = element.imageOptions()
        // A null or empty option list opens nothing and returns false.
        return if (!options.isNullOrEmpty()) {
            activity.openOptionFragment(Screen.RESTRICTED_PICKER.create().apply {
                withArgs("argOptions" to options.toTypedArray())
                setContentTypeIndex(
                    when (element.type) {
                        ElementType.background -> RestrictedContentType.background
                        ElementType.logo -> RestrictedContentType.logo
                        ElementType.icon -> RestrictedContentType.icon
                        else -> RestrictedContentType.image
                    }.ordinal
                )
            })
            true
        } else false
    }
}
