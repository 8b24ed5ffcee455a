/*
 * Recomputes an action item's icon, title and color. When a parent is given, it recomputes the
 * parent and each of the parent's parts instead. It then removes the parent from the activity's
 * action popups and removes the entry at position.
 */
package com.dorderio.app.activity.main

import app.model.ElementActionItem

internal class ProcessElementActionCallback(val parentItem: ElementActionItem?, val item: ElementActionItem, val activity: EditorActivity, val position: Int) : () -> Unit {
    override fun invoke() {
        if (parentItem == null) {
            item.run {
                icon = computeIcon()
                title = computeTitle()
                color = computeColor(activity)
            }
        } else {
            parentItem.apply {
                icon = computeIcon()
                title = computeTitle()
                color = computeColor(activity)
                // When parts is null, only the parent is refreshed.
                parts?.forEach {
                    it.run {
                        icon = computeIcon()
                        title = computeTitle()
                        color = computeColor(activity)
                    }
                }
            }
        }

        activity.actionPopups.remove(parentItem)
        activity.remove(position)
    }
}
