/*
 * Fills an alert builder with three export choices: continue, resize and cancel. Continue gets the
 * override flag, send-to view and bottom sheet. Resize gets the predefined page size, activity,
 * page number and sheet. Cancel uses one shared handler object.
 */
package com.dorderio.app.activity.main

import android.widget.TextView
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.certificates.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko.AlertBuilder
import kotlin.jvm.internal.Ref

internal class ExportBottomSheetAlert(
    private val overrideSize: Ref.BooleanRef,
    private val bSendTo: TextView,
    private val bottomSheetDialog: BottomSheetDialog,
    private val predefinedSize: DownloadProjectService.PageSizeInfo,
    private val activity: DesignEditorActivity,
    private val page: Int
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        // Ref.BooleanRef is a mutable box, so any change the continue handler makes is seen by
        // every holder of the same ref.
        alert.positiveButton(R.string.action_continue, ExportContinueClick(overrideSize, bSendTo, bottomSheetDialog))
        alert.neutralButton(R.string.resize, ExportResizeClick(predefinedSize, activity, page, bottomSheetDialog))
        alert.negativeButton(android.R.string.cancel, ExportCancelClick)
    }
}
