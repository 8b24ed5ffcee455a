/*
 * Predicate that matches an element action item when its action type is either Group or Layers.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

object GroupOrLayersActionFilter : (ElementActionItem) -> Boolean {
  override fun invoke(item: ElementActionItem): Boolean {
    return item.action == ElementActionType.Group || item.action == ElementActionType.Layers
  }
}
