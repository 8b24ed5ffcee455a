package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

/**
 * Predicate that is true for elements whose id equals the captured item's id.
 */
class ItemIdMatch2(val item: EditorElement) : (EditorElement) -> Boolean {
    override fun invoke(elIt: EditorElement) = elIt.id == item.id
}
