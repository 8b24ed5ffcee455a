/*
 * Predicate that accepts an element action item only when its action is the remove-background
 * type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

internal object BackRemovalActionFilter : (ElementActionItem) -> Boolean {
    override fun invoke(it: ElementActionItem): Boolean =
        it.action == ElementActionType.RemoveBackground
}
