/*
 * Maps an element to its ID in single quotes, e.g. abc to 'abc', for script text.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal object SelectElementId : (EditorElement) -> String {
    override fun invoke(element: EditorElement): String {
        return "'${element.id}'"
    }

}
