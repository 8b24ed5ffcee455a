/*
 * Compares ids only, so another instance of the group with changed fields still matches.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement

/**
 * Predicate matching elements sharing the captured group's id, regardless of other fields.
 */
class GroupIdMatch(val group: EditorElement) : (EditorElement) -> Boolean {
    override fun invoke(elIt: EditorElement) = elIt.id == group.id
}
