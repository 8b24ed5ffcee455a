/*
 * Second predicate of the same form, matching list items equal to the given project.
 */
package com.dorderio.app.activity.main

import app.model.FolderItem

internal class UpdateOrInsertProjectMatcher2(val project: FolderItem) : (FolderItem) -> Boolean {
    override fun invoke(it: FolderItem): Boolean {
        return it == project
    }
}
