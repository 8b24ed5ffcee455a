/*
 * Fills in the buttons of the share dialog as a function applied to an AlertBuilder. Continue is
 * handled by ShareContinueListener with the options, share item, package name and supported
 * formats. Resize starts a resize of the current project to the predefined page size and then
 * finishes the activity. Cancel only closes the dialog.
 */
package com.dorderio.app.fragments

import org.jetbrains.anko.AlertBuilder
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.startResize
import com.dorderio.certificates.R

internal class ShareAlertConfig(
    private val options: ExportOptions,
    private val item: ExportOptions.ShareItem,
    private val packageName: String,
    private val supportedFormats: Array<Format>,
    private val predefinedSize: DownloadProjectService.PageSizeInfo,
    private val firstSelectedPageIndex: Int
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<*>) {
        alertCompat.positiveButton(R.string.action_continue, ShareContinueListener(options, item, packageName, supportedFormats))
        alertCompat.neutralPressed(R.string.resize) {
            predefinedSize.let {
                val activity = options.activity
                val project = options.currentProject()
                // The page is passed one-based, so firstSelectedPageIndex 0 becomes page 1.
                activity?.startResize(
                    project,
                    firstSelectedPageIndex + 1,
                    it.width,
                    it.height,
                    it.unit,
                    it.version
                )
            }
            // Runs after the resize request, whether or not an activity was there to start it.
            options.activity?.finish()
        }
        alertCompat.negativeButton(android.R.string.cancel) { }
    }
}
