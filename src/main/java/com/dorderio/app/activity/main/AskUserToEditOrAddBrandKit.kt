/*
 * Receives the brand kit chosen in the picker opened by AskUserToEditOrAddAdd, stores it on
 * projects, saves the video into it and leaves the screen.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject

internal class AskUserToEditOrAddBrandKit(val projects: Projects, val project: VideoProject) : (BrandKitContext) -> Unit {
    override fun invoke(selectedContext: BrandKitContext) {
        projects.brandKitContext = selectedContext
        projects.saveVideo(project, true, targetContext = selectedContext)
        projects.goBack()
    }
}
