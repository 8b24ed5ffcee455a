/*
 * Adapts a project-handling lambda into a folder-item callback by casting each item to Project
 * before forwarding it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import app.model.FolderItem

class WithPdfPagesAction(private val action: (desygnProject: Project) -> Unit) : (FolderItem) -> Unit {
    override fun invoke(item: FolderItem) = action(item as Project)
}
