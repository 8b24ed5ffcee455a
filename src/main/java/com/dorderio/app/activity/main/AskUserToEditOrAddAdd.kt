/*
 * Handles the add-video button of the edit-or-add dialog. It either sends the user through a brand
 * kit picker, or saves the project at once and leaves the screen.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.showBrandKitPicker

internal class AskUserToEditOrAddAdd(val projects: Projects, val project: VideoProject) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The picker opens only when all four checks pass. Otherwise the video is saved with
        // whatever brand kit context is set, which may be null.
        if (projects.useInEditorAfterUpload && projects.brandKitContext != null && isBrandKitEnabled() && "assets_manage".hasPermission)
            projects.activity?.showBrandKitPicker(true, projects.brandKitContext!!, AskUserToEditOrAddBrandKit(projects, project))
        else {
            projects.saveVideo(project, true, targetContext = projects.brandKitContext, youTube = projects.openInYouTube)
            projects.goBack()
        }
    }
}
