/*
 * Predicate that selects element action items whose action is RemoveBackground.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

object RemoveBackgroundFilter : (ElementActionItem) -> Boolean {
    override fun invoke(it: ElementActionItem) = it.action == ElementActionType.RemoveBackground
}
