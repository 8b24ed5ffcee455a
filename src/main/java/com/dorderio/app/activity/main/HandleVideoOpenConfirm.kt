/*
 * After the dialog is confirmed, opens VideoEditorActivity for the given video project, passing
 * its id and setting argYouTube to true.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject
import com.dorderio.dynamic.VideoEditorActivity
import com.dorderio.core.util.FragmentArgs

class HandleVideoOpenConfirm(private val activity: DesignEditorActivity, private val project: VideoProject) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        FragmentArgs.startActivity(activity, VideoEditorActivity::class.java, "argProjectId" to project.id, "argYouTube" to true)
    }
}
