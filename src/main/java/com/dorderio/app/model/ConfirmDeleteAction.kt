/*
 * Dialog button action that deletes the given project, passing the activity along to the delete
 * call.
 */
package com.dorderio.app.model

import android.app.Activity
import android.content.DialogInterface

class ConfirmDeleteAction(private val project: VideoProject, private val activity: Activity) :
        (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        project.delete(activity)
    }
}
