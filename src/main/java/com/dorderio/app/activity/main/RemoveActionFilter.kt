/*
 * True for an element action whose type is in the given list; an empty list matches nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

internal class RemoveActionFilter(private val removeActionTypes: List<ElementActionType>) : (ElementActionItem) -> Boolean {
    override fun invoke(elementAction: ElementActionItem) = removeActionTypes.contains(elementAction.action)
}
