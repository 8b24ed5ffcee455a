/*
 * Fills in the edit-or-add alert. The positive button opens the project in the video editor with
 * the caller's intent changes, and the negative button adds the video through
 * AskUserToEditOrAddAdd.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import com.dorderio.app.model.VideoProject
import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

internal class AskUserToEditOrAddDialog(val projects: Projects, val project: VideoProject, val modify: (Intent).() -> Unit) : (AlertBuilder<*>) -> Unit {
    override fun invoke(b: AlertBuilder<*>) {
        b.positiveButton(com.stripe.android.R.string.edit, AskUserToEditOrAddEdit(projects, project, modify))
        b.negativeButton(R.string.add_video, AskUserToEditOrAddAdd(projects, project))
    }
}
