/*
 * Dialog action that downloads one page of the current project using a predefined size's width,
 * height, unit and version, then dismisses the bottom sheet.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.utilities.downloadPage
import com.dorderio.core.util.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialog

class PageExportAction(private val predefinedSize: DownloadProjectService.PageSizeInfo, private val activity: DesignEditorActivity, private val page: Int, private val bottomSheetDialog: BottomSheetDialog) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        with (predefinedSize) {
            // The project is asserted non-null, so this throws if no project is loaded.
            activity.downloadPage(activity.project!!, page, width, height, unit, version)
            bottomSheetDialog.dismissSafely()
        }
    }

}
