/*
 * Predicate that matches an element action item only when its action type is Group.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

object GroupActionFilter : (ElementActionItem) -> Boolean {
  override fun invoke(item: ElementActionItem): Boolean {
    return item.action == ElementActionType.Group
  }
}
