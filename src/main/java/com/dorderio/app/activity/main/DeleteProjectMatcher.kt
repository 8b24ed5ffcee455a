/*
 * Predicate that picks the list item equal to the project being deleted.
 */
package com.dorderio.app.activity.main

import app.model.FolderItem

internal class DeleteProjectMatcher(val project: FolderItem) : (FolderItem) -> Boolean {
    override fun invoke(it: FolderItem): Boolean {
        return it == project
    }
}
