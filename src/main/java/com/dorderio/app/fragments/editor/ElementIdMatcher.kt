/*
 * Predicate that is true when an element's id equals the given groupId.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

private class ElementIdMatcher(private val groupId: String) : (EditorElement) -> Boolean {
    override fun invoke(element: EditorElement) = element.id == groupId
}
