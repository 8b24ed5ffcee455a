/*
 * Predicate that matches list items equal to the given project when projects are inserted.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import app.model.FolderItem

internal class InsertProjectsMatcher(val project: Project) : (FolderItem) -> Boolean {
    override fun invoke(it: FolderItem): Boolean {
        return it == project
    }
}
