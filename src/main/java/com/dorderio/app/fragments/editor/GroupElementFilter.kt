/*
 * Predicate that selects elements whose type is group, held in one stateless shared object.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

private object GroupElementFilter : (EditorElement) -> Boolean {
    override fun invoke(element: EditorElement) = element.type == ElementType.group
}
