/*
 * Opens the folder with folderId through the OPEN_FOLDER redirect target, passing auto_create.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.RedirectTarget

internal class OpenFolderAction(private val editor: DesignEditorActivity, private val folderId: String) : () -> Unit {
    override fun invoke() {
        RedirectTarget.OPEN_FOLDER.go(editor, folderId, "auto_create")
    }
}
