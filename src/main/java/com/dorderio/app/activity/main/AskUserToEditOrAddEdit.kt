/*
 * Dialog button action that opens the project in the video editor, passing modify so the caller
 * can add extras to the editor intent.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.content.Intent
import com.dorderio.app.model.VideoProject

internal class AskUserToEditOrAddEdit(val projects: Projects, val project: VideoProject, val modify: (Intent).() -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        projects.openVideoEditor(project, modify)
    }
}
