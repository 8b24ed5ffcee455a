/*
 * Predicate that matches an element action item only when its action type is Alignment.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

object AlignmentActionFilter : (ElementActionItem) -> Boolean {
  override fun invoke(item: ElementActionItem): Boolean {
    return item.action == ElementActionType.Alignment
  }
}
