/*
 * Predicate that matches an element action item when its action type is Bold, Italic or Underline,
 * and rejects every other type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

object BoldItalicUnderlineActionFilter : (ElementActionItem) -> Boolean {
  override fun invoke(item: ElementActionItem): Boolean {
    return item.action == ElementActionType.Bold || item.action == ElementActionType.Italic || item.action == ElementActionType.Underline
  }
}
