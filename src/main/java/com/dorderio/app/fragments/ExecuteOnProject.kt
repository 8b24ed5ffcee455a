/*
 * Carries out the chosen conversion on a loaded project, or parks the project and target on
 * ConvertFiles as pending when it cannot start yet. Export actions go through
 * exportProjectFromFeed, merge needs at least two files and storage permissions, and any other
 * action throws; nothing runs if the fragment is inactive.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.exportProjectFromFeed
import com.dorderio.app.utilities.prefs
import com.dorderio.certificates.R
import com.dorderio.core.util.PermissionUtils
import com.dorderio.core.util.showFragmentToastRes
import ui.isActive
import base.remove

class ExecuteOnProject(private val files: ConvertFiles, private val action: PdfConvertService.Action) : (Project) -> Unit {
    override fun invoke(project: Project) {
        if (files.isActive) {
            // The stored convert status is cleared before any branch runs.
            prefs.remove("prefsKeyConvertStatus")
            files.setStatus(null, false)

            if (action.exportFormat != null) {
                // A one-page project with SPLIT_PDF only gets a toast and is not exported.
                if (action == PdfConvertService.Action.SPLIT_PDF && project.pages.size < 2) {
                    files.showFragmentToastRes(R.string.pdf_has_only_one_page_and_cannot_be_split)
                } else if (!files.exportProjectFromFeed(project, action.exportFormat)) {
                    files.pendingProject = project
                    files.pendingFormat = action.exportFormat
                    files.pendingMerge = false
                }
            } else if (action == PdfConvertService.Action.MERGE_PDF) {
                if (files.files.size < 2)
                    files.pickFileForAction(action)
                else if (PermissionUtils.requestPermissions(files, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 9001)) {
                    files.openMergePdfs(project)
                }
                else {
                    files.pendingProject = project
                    files.pendingFormat = null
                    files.pendingMerge = true
                }
            } else throw IllegalStateException()
        }
    }
}
