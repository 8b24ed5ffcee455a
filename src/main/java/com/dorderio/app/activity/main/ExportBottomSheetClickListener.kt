/*
 * Handles a tap on the send-to button of the export sheet for one page of the open project. If app
 * is null, the store page for sendToApp is opened. If the size check is overridden or absent, or
 * the page fits, the page is shared, either from a file DownloadProjectService has already
 * prepared or by starting the service to render it. Otherwise a mismatch alert hands over to
 * ExportSizeMismatchAction. The two Ref fields are mutable holders, so their values are shared
 * with whoever else holds them.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.infoDialog
import com.dorderio.app.utilities.openPlayStore
import com.dorderio.app.utilities.shareToApp
import com.dorderio.app.utilities.test.resize
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.startServiceSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import app.model.UploadNotification
import app.util.Prefs
import app.util.ThemeUtils

class ExportBottomSheetClickListener(
    private val cancelDelayedSharingOnDismiss: Ref.BooleanRef,
    private val app: App?,
    private val activity: DesignEditorActivity,
    private val sendToApp: App,
    private val overrideSize: Ref.BooleanRef,
    private val size: DownloadProjectService.PageSizeInfo?,
    private val position: Int,
    private val bottomSheetDialog: BottomSheetDialog,
    private val sendToButton: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        // This flag is cleared on every path, before any of the dismissals below.
        cancelDelayedSharingOnDismiss.element = false

        if (app == null) {
            activity.openPlayStore(sendToApp.packageName)
        } else if (overrideSize.element || size == null || size.matchesPage(activity.project!!.pages[position - 1])) {
            // A file already prepared for this page is shared right away
            if (DownloadProjectService.pendingProjectId == activity.projectId && DownloadProjectService.pendingDesignId == activity.project!!.pages[position - 1].designId) {
                // readyUrl is cleared as it is taken, so a prepared file is shared only once; if
                // readyUrl is null, control falls through to a fresh download.
                DownloadProjectService.readyUrl?.let { url ->
                    DownloadProjectService.readyUrl = null
                    val message = "${ThemeUtils.getString(R.string.processing)}\n${activity.project!!.title}"
                    // A file-downloaded event with the processing text and the project title is
                    // posted before the share starts.
                    Event("cmdFileDownloaded", UploadNotification("cmdFileDownloaded", url, 0, 100, false, false, message)).post(0L)
                    activity.shareToApp(app, url, "", "")
                    bottomSheetDialog.dismissSafely()
                    // The early return skips the help dialog and the service start, because the
                    // file already exists.
                    return
                }
            }

            // The help dialog is shown until the user sets this preference; it does not stop the
            // service from starting below.
            if (!Prefs.getBoolean(userPrefs, "prefsKeyDoNotShowExportHelp")) {
                activity.infoDialog("prefsKeyDoNotShowExportHelp", R.string.please_wait_for_your_design_being_prepared_for_sharing, R.string.pull_screen_down_from_the_top_to_see_the_progress, ExportHelpDismissed)
            }

            // position is 1-based here: position 1 means pages[0], and that single page index is
            // both the page whose size was checked and the only page exported.
            activity.startServiceSafely(DownloadProjectService.createShareIntentForApp(DownloadProjectService.createDownloadIntent(activity, activity.project!!, Format.JPG, "90", false, intArrayOf(position - 1)), sendToApp))
        } else {
            // size cannot be null here, because a null size takes the sharing branch; the text
            // shows width×height followed by the unit.
            activity.alertCompatMessage(
                    ThemeUtils.formatString(R.string.the_design_proportions_do_not_match_s1_proportions_s2_etc, sendToApp.displayName, "${ThemeUtils.formatNumber(size.width)}×${ThemeUtils.formatNumber(size.height)}${size.unit}"),
                    ThemeUtils.getString(R.string.attention),
                    ExportSizeMismatchAction(overrideSize, sendToButton, bottomSheetDialog, size, activity, position)
            ).showAlertDialog(testKey = resize.button.resizeDesign.key)

            // The early return leaves the sheet open behind the alert, because
            // ExportSizeMismatchAction gets the sheet and the button to carry on from there.
            return
        }

        bottomSheetDialog.dismissSafely()
    }
}
