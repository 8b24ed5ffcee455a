/*
 * Runs the PDF import screen as a paged tour: page 0 is the PDF tour, and page 1 is a bubble game
 * that is added only when a status exists and isBubbleGameEnabled is set. Import status arrives as
 * an UploadNotification in two ways: from JSON stored under prefsKeyPdfImportStatus, read in
 * onResume, and from EventBus events handled in onEventMainThread. Both paths end in setStatus,
 * which switches between the idle, progress and alert panels and binds the action button for each
 * FileAction. Starting an import checks premium, storage permission and PDF terms before
 * openFilePicker shows a picker dialog. That dialog's requestCode is this fragment's hashCode,
 * which is how the later cmdFileSelected event is matched back to this screen.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.deleteAndNotify
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.certificates.R
import com.dorderio.core.base.popBackStack
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.TourFragment
import com.dorderio.core.util.Permissions
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.setLongClickToastRes
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.startServiceSafely
import app.search.ensureArguments
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.logError
import de.greenrobot.event.EventBus
import app.util.ThemeUtils.formatString
import extensions.getFlag
import extensions.putFlag
import base.remove
import ui.setOnApplyWindowInsets
import app.util.ThemeUtils.getString
import ui.args
import common.setTitleArg
import fragmentutils.fileType
import helpers.isAttached
import fragmentutils.requestCode
import com.dorderio.core.util.toolbarActivity
import kotlinx.android.synthetic.main.fragment_import_pdf.*
import app.resources.ActionClickListener
import app.billing2.AnalyticsLogger
import app.billing2.PdfToolsState
import com.dorderio.app.utilities.appName
import app.billing2.Defaults
import app.model.UploadNotification
import java.util.concurrent.TimeUnit

class ImportPdf : TourFragment() {
    companion object {
        /**
         * Delay between re-reads of the stored status in checkForPdfNotifications: 10 seconds, or
         * 10000 ms.
         */
        val checkDelayMs = TimeUnit.SECONDS.toMillis(10)
    }

    override val screen = Screen.IMPORT_PDF

    override fun getLayoutId(): Int = R.layout.fragment_import_pdf

    override fun getMenuId(): Int = R.menu.import_pdf

    override val swipeEnabled: Boolean
        get() = false

    /**
     * One-shot request to start the import flow on the next onResume. It is set in onCreateView,
     * or after a permission grant that arrives while the activity is not resumed, and onResume
     * clears it before acting on it.
     */
    private var shouldStartFlow = false

    // The bubble game is added as the second page
    val isCurrentPage: Boolean
        get() = currentPage == 1

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        importPdf.button.executeCancel.set(bCancel)

        // Only a fresh creation (no saved state) can start the flow, so a recreated fragment does
        // not reopen the picker; `== true` treats missing arguments as false.
        shouldStartFlow = savedInstanceState == null && arguments?.getBoolean("argCreateFlow") == true

        nextButton?.visibility = View.GONE
        nextButton?.let {
            // The margin is captured once outside the listener so every inset dispatch adds to the
            // original value rather than to the previous result: a margin of 16 with a bottom
            // inset of 48 gives 64 each time, never 112.
            val initialMargin = (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            it.setOnApplyWindowInsets { insets ->
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = insets.systemWindowInsetBottom + initialMargin
            }
        }

        // Same capture-once pattern for the guideline height; requestLayout is needed because only
        // layoutParams.height is changed.
        val initialHeight = bottomNavigationGuideline.layoutParams.height
        bottomNavigationGuideline.setOnApplyWindowInsets {
            layoutParams.height = it.systemWindowInsetBottom + initialHeight
            requestLayout()
        }

        bCancel.setLongClickToastRes(android.R.string.cancel)
    }

    /**
     * The tour page is always added; the bubble game page is added only when a status has been
     * stored and the flag is on, and setStatus can add it later.
     */
    override fun loadPages() {
        addPage(Screen.TOUR_PDF)

        if (prefs.contains("prefsKeyPdfImportStatus") && isBubbleGameEnabled) {
            addPage(Screen.BUBBLE_GAME)

            nextButton?.visibility = if (isBubbleGameEnabled) View.GONE else View.VISIBLE
        }
    }

    /**
     * The picker opens here only when requestIfNeeded returns true; otherwise the grant comes back
     * through onRequestPermissionsResult with code 5002, which opens it there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK
            && Permissions.requestIfNeeded(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 5002)
        ) {
            openFilePicker()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The import menu item is shown only while page 1 is selected; onPageSelected invalidates
        // the menu to re-run this.
        menu.findItem(R.id.import_pdf).isVisible = isCurrentPage
    }

    fun onEventMainThread(e: Event) {
        // Dispatches by event key. cmdEmailValidated clicks the view whose id is in number, and 0
        // skips it. cmdFabPressed starts the import. Any unmatched key is passed to
        // toolbarActivity.handleEvent.
        when (e.key) {
            "cmdPdfImportProgress",
            "cmdPdfImportSuccess",
            "cmdPdfImportFail" -> {
                // A null payload is allowed and makes setStatus show the idle state.
                val status = e.payload as UploadNotification?

                if (status == null && e.key == "cmdPdfImportFail" && e.enabled != false) {
                    showFragmentToastRes(R.string.request_cancelled)
                }

                val tools = (e.extra as? PdfToolsState)

                // Live events pass clickIfReady true, so password, font and edit actions can open
                // by themselves; onResume passes false.
                setStatus(status, true, tools)
            }
            "cmdFileSelected" -> {
                // Only selections whose number equals this fragment's hashCode are handled,
                // matching the requestCode set in openFilePicker.
                if (e.number == hashCode()) {
                    val uri = e.payload as Uri

                    // With the flag on, the file goes through convertAndOpenDocument and the open
                    // is logged with its extension; otherwise toolbarActivity imports it directly.
                    if (isBubbleGameEnabled)
                        convertAndOpenDocument(uri, "import_screen") { _, extension ->
                            AnalyticsLogger.logEvent(
                                "Open file",
                                mapOf("via" to "import_screen", "extension" to extension), true, true
                            )
                        }
                    else
                        toolbarActivity?.importPdfFromScreen(uri)
                }
            }
            "cmdEmailValidated" ->
                if (e.number != 0) view?.findViewById<View>(e.number)?.callOnClick()
            "cmdFabPressed" -> startImportPdf()
            else ->
                toolbarActivity?.handleEvent(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu item leads to the same checks as the FAB.
        return if (item.itemId == R.id.import_pdf) {
            startImportPdf()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPageSelected(position: Int) {
        // currentPage is read before and after super, because super changes the selected page.
        val wasCurrentPage = isCurrentPage
        super.onPageSelected(position)
        val isCurrent = isCurrentPage

        // The menu is rebuilt only when entering or leaving page 1, the only case where the import
        // item's visibility changes.
        if (wasCurrentPage || isCurrent) {
            activity?.invalidateOptionsMenu()
        }

        // The next button shows only away from page 1 and only without the bubble game flag.
        nextButton?.visibility = if (!isCurrent && !isBubbleGameEnabled) View.VISIBLE else View.GONE

        // Entering page 1 hides the navigation and FAB; leaving it shows the navigation again, and
        // shows the FAB unless the flag is on and the tour is visible.
        if (isCurrent) {
            Event("cmdHideBottomNavigation").post(0L)
            Event("cmdHideFab").post(0L)
        } else if (wasCurrentPage) {
            Event("cmdShowBottomNavigation").post(0L)
            if (!(isBubbleGameEnabled && rlTour?.visibility == View.VISIBLE)) {
                Event(
                    "cmdShowFab",
                    importPdf.button.import_.key
                ).post(0L)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // This repeats the FAB rule from onPageSelected, so returning to the screen restores the
        // FAB.
        if (!isCurrentPage && !(isBubbleGameEnabled && rlTour?.visibility == View.VISIBLE)) {
            Event(
                "cmdShowFab",
                importPdf.button.import_.key
            ).post(0L)
        }

        val status: UploadNotification?
        if (isFullCpp && !prefs.getFlag("prefsKeyAcceptedPdfTerms"))
            status = null
        else
            status = try {
                val json = prefs.getString("prefsKeyPdfImportStatus", null)
                // A missing value or "{}" means no status; a parse failure is logged and also
                // treated as no status rather than crashing onResume.
                if (json != null && json != "{}") fromJsonSafely(json, PdfStatusTypeToken(), "") else null
            } catch (t: Throwable) {
                logError(t)
                null
            }
        // clickIfReady is false here, so resuming never fires an action button by itself.
        setStatus(status, false, null)

        if (shouldStartFlow) {
            shouldStartFlow = false

            // Without accepted terms, openFilePicker runs after 100 ms and takes its terms branch
            // (toast and checkbox highlight) instead of opening the picker; isAttached skips it if
            // the fragment left in the meantime.
            if (isFullCpp && !prefs.getBoolean("prefsKeyAcceptedPdfTerms", acceptedPdfTermsDefault)) {
                runDelayed(100L) {
                    if (isAttached)
                        openFilePicker()
                }
            } else {
                // This path goes through the premium and permission checks in startImportPdf.
                startImportPdf()
            }
        }

        activity?.setTitle(R.string.import_a_pdf)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 5002) {
            // Any denial shows a toast that names the app.
            if (Permissions.anyDenied(grantResults)) {
                showFragmentToast(formatString(R.string.s_needs_access_to_your_external_storage_for_you_to_edit_a_pdf, appName()))
            } else {
                // With a grant and a resumed activity, the picker opens now. If the activity is
                // not resumed, shouldStartFlow defers the start to onResume. Empty results, as
                // from an interrupted request, do nothing.
                if (grantResults.isNotEmpty() && toolbarActivity?.isResumed == true) {
                    openFilePicker()
                    return
                }
                if (grantResults.isNotEmpty()) {
                    shouldStartFlow = true
                }
            }
        }
    }

    /**
     * Polls while the stored status is an import success. After checkNotifications reports it is
     * not updating, this waits checkDelayMs, re-reads the stored status and calls itself again if
     * the import still succeeded. The loop ends once the activity is not resumed or the stored
     * status changes.
     */
    fun checkForPdfNotifications() {
        if (toolbarActivity?.isResumed == true) {
            activity?.checkNotifications({ isUpdating ->
                if (!isUpdating)
                    runDelayed(checkDelayMs) {
                        val pdfImportStatus: UploadNotification? = try {
                            val json = prefs.getString("prefsKeyPdfImportStatus", null)
                            if (json != null && json != "{}") fromJsonSafely(json, PdfStatusTypeToken(), "") else null
                        } catch (t: Throwable) {
                            logError(t)
                            null
                        }
                        if (pdfImportStatus != null && pdfImportStatus.isImportSuccess)
                            checkForPdfNotifications()
                    }
            }, true)
        }
    }

    fun openFilePicker() {
        // When terms are not accepted, the screen is reset to idle, a toast explains why, and
        // cmdHighlightPdfTermsCheckBox points the user at the checkbox; no picker opens.
        if (isFullCpp && !prefs.getBoolean("prefsKeyAcceptedPdfTerms", acceptedPdfTermsDefault)) {
            setStatus(null, false, null)
            nextButton?.visibility = View.GONE
            showFragmentToastRes(R.string.terms_must_be_accepted_to_proceed)
            Event("cmdHighlightPdfTermsCheckBox").post(0L)
            return
        }

        AnalyticsLogger.logEvent("Request file for", mapOf("action" to "edit_pdf"), true, true)

        val activity = toolbarActivity
        if (activity != null) {
            // The dialog is built only when toolbarActivity is present; otherwise nothing happens
            // after the log.
            val fragment = DialogScreen.FILE_PICKER.create()
            fragment.ensureArguments()
            fragment.fileType = "application/pdf"
            fragment.setTitleArg(getString(R.string.select_a_file))
            // This requestCode is what onEventMainThread compares to e.number for cmdFileSelected.
            fragment.requestCode = hashCode()
            // With the flag on, every ConvertToPdfService format's MIME type is offered, so
            // non-PDF files can be picked and converted.
            if (isBubbleGameEnabled) {
                fragment.args.putStringArray(
                    Intent.EXTRA_MIME_TYPES,
                    ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray()
                )
            }
            activity.showDialog(fragment, false)
        }
    }

    fun startImportPdf() {
        // The premium dialog shows only when neither goIfNotPremium nor the bubble game flag is
        // set. Otherwise read and write storage are requested with code 5002, and the picker opens
        // at once only if requestIfNeeded returns true.
        if (!goIfNotPremium && !isBubbleGameEnabled)
            showPremiumFeatureDialog(3)
        else if (Permissions.requestIfNeeded(
                this,
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                5002
            )
        )
            openFilePicker()
    }

    /**
     * Maps a status to the screen. With no status or no action, it shows progress or the idle
     * tour. A CANCEL action shows progress with a working cancel button. Any other action shows
     * the alert panel with an action button, an icon and a click handler. A success status also
     * starts notification polling, and with the flag on, the bubble game page is added if it is
     * missing.
     */
    fun setStatus(status: UploadNotification?, clickIfReady: Boolean, toolsState: PdfToolsState?) {
        fun bindActionListener(listener: (Activity) -> Unit) {
            // Every action handler is wrapped in ActionClickListener together with the current
            // toolsState and status.
            bAction?.setOnClickListener(ActionClickListener(this, toolsState, status, listener, 2))
        }

        fun clickActionIfReady() {
            // Auto-click happens only for live updates while the activity is resumed, and is used
            // by the password, missing-fonts and edit cases.
            if (clickIfReady && toolbarActivity?.isResumed == true) {
                bAction.callOnClick()
            }
        }

        flProgress?.visibility = if (status != null) View.VISIBLE else View.GONE
        // With no status the bar resets to 0 and is not indeterminate.
        progressBar?.progress = status?.progress ?: 0
        progressBar?.isIndeterminate = status != null && status.isIndeterminate
        // The short label takes only the first line: "Uploading\n3 of 5" shows "Uploading" here
        // and the full text in tvStatus.
        tvProgress?.text = status?.status?.substringBefore('\n')
        tvStatus?.text = status?.status
        // bAction stays hidden for CANCEL, because that case uses bCancel instead.
        bAction?.visibility = if (status?.action != null && status.action != FileAction.CANCEL) View.VISIBLE else View.GONE

        if (status != null && status.isImportSuccess)
            checkForPdfNotifications()

        // This branch also covers a null status, since the safe call yields null.
        if (status?.action == null) {
            tvProgress?.visibility = View.VISIBLE
            bCancel?.visibility = View.GONE
            rlTour?.visibility = View.VISIBLE
            llAlert?.visibility = View.GONE

            if (isBubbleGameEnabled) {
                if (isCurrentPage) {
                    Event("cmdHideBottomNavigation").post(0L)
                }
                Event("cmdHideFab").post(0L)
            }
        } else if (status.action == FileAction.CANCEL) {
            tvProgress?.visibility = View.VISIBLE
            bCancel?.visibility = View.VISIBLE
            rlTour?.visibility = View.VISIBLE
            llAlert?.visibility = View.GONE

            if (isBubbleGameEnabled) {
                if (isCurrentPage) {
                    Event("cmdHideBottomNavigation").post(0L)
                }
                Event("cmdHideFab").post(0L)
            }

            bCancel?.setOnClickListener(
                ActionClickListener(
                    this,
                    toolsState,
                    status,
                    { activity: Activity ->
                        val name = PdfImportService::class.java.name
                        // The cancel intent is sent only if PdfImportService is listed as running
                        // or is one of the services mapped for killing by notification id;
                        // otherwise the click does nothing.
                        if (NotificationService.runningServices.contains(name)
                            || NotificationService.servicesToKillByNotificationId.values.any { it == name }
                        ) {
                            activity.startServiceSafely(
                                activity.intentFor<PdfImportService>("NotificationService:Internal:CANCEL_ALL" to true)
                            )
                        }
                    },
                    2
                )
            )
        } else {
            importPdf.button.execute.set(
                bAction,
                status.action!!.name
            )
            // The alert panel replaces the progress text, the cancel button and the tour for every
            // action other than CANCEL.
            tvProgress?.visibility = View.GONE
            bCancel?.visibility = View.GONE
            rlTour?.visibility = View.GONE
            llAlert?.visibility = View.VISIBLE

            if (isBubbleGameEnabled) {
                Event("cmdShowBottomNavigation").post(0L)
                Event(
                    "cmdShowFab",
                    importPdf.button.import_.key
                ).post(0L)
            }

            // Each branch sets the button text and listener, then yields the icon. Any action not
            // matched yields 0, which leaves the image empty and keeps the earlier text and
            // listener.
            ivAlert?.setImageResource(when (status.action) {
                FileAction.CONTINUE -> {
                    bAction?.setText(R.string.action_continue)
                    bindActionListener { activity ->
                        prefs.putFlag("prefsKeyPdfReadyForSubmissionForUrl_${status.uri}", true)
                        activity.startServiceSafely(
                            activity.intentFor<PdfImportService>("item" to status.uri).setData(null)
                        )
                    }
                    R.drawable.pdf_megafone
                }
                FileAction.RETRY -> {
                    bAction?.setText(R.string.retry)
                    bindActionListener { activity ->
                        activity.startServiceSafely(
                            activity.intentFor<PdfImportService>("item" to status.uri).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.ENTER_PASSWORD,
                FileAction.REENTER_PASSWORD -> {
                    bAction?.setText(R.string.enter_password)
                    // The action's ordinal is passed as index, so the password screen receives
                    // which of the two password actions applies.
                    bindActionListener {
                        startActivity(
                            activity?.intentFor<PdfPasswordActivity>(
                                "item" to status.uri,
                                "index" to status.action!!.ordinal
                            )
                        )
                    }
                    clickActionIfReady()
                    R.drawable.pdf_megafone
                }
                FileAction.UPLOAD_OTHER,
                FileAction.UPLOAD_AGAIN -> {
                    bAction?.setText(if (status.action == FileAction.UPLOAD_OTHER) R.string.upload_other_pdf else R.string.select)
                    bindActionListener { activity ->
                        val project = Project.fromUrl(status.uri)
                        forgetPdf(status.uri)
                        activity.deleteAndNotify(project)
                        prefs.remove("prefsKeyPdfImportStatus")

                        setStatus(null, false, null)
                        openFilePicker()
                    }
                    R.drawable.pdf_warning
                }
                FileAction.SPLIT_PDF -> {
                    bAction?.setText(R.string.split_pdf)
                    bindActionListener { activity ->
                        EventBus.getDefault().post(DrawerItem.CONVERT)
                        activity.startServiceSafely(
                            activity.intentFor<PdfConvertService>(
                                "index" to PdfConvertService.Action.SPLIT_PDF.ordinal,
                                "item" to status.uri
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.SHRINK_PDF -> {
                    bAction?.setText(R.string.shrink_pdf_file_size)
                    bindActionListener { activity ->
                        EventBus.getDefault().post(DrawerItem.CONVERT)
                        activity.startServiceSafely(
                            activity.intentFor<PdfConvertService>(
                                "index" to PdfConvertService.Action.SHRINK_PDF.ordinal,
                                "item" to status.uri
                            ).setData(null)
                        )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.REPLACE_MISSING_FONTS -> {
                    bAction?.setText(R.string.replace_missing_fonts)
                    bindActionListener {
                        // The import activity is opened for the item, and clickActionIfReady can
                        // open it without a tap.
                        startActivity(activity?.intentFor<PdfImportActivity>("item" to status.uri))
                    }
                    clickActionIfReady()
                    R.drawable.pdf_megafone
                }
                FileAction.CONTACT -> {
                    bAction?.text = formatString(R.string.contact_s, Defaults.supportEmail())
                    bindActionListener {
                        // With a project id, the PDF is sent through SendPdfActivity. Without one,
                        // a forced feedback form is tagged with a reason taken from the status
                        // text; for example, text containing "Adobe LiveCycle Forms Designer"
                        // gives "unsupported_xfa_pdf".
                        val projectId = status.projectId
                        if (projectId != null)
                            startActivity(activity?.intentFor<SendPdfActivity>("argProjectId" to projectId))
                        else
                            it.showFeedbackForm(
                                forceContact = true,
                                data = { json ->
                                    json.put("reason", when {
                                        status.status.contains("Adobe LiveCycle Forms Designer") -> "unsupported_xfa_pdf"
                                        // The match uses the localized busy-server string, so it
                                        // holds only if the status was written in the same
                                        // language.
                                        status.status.contains(getString(R.string.our_servers_are_very_busy)) -> "import_503"
                                        else -> "android_error"
                                    })
                                }
                            )
                    }
                    R.drawable.pdf_warning
                }
                FileAction.BUY_CREDITS -> {
                    bAction?.setText(R.string.buy_credits)
                    bindActionListener {
                        it.showUpgradeOptions(0, "Import PDF")
                    }
                    R.drawable.pdf_megafone
                }
                FileAction.UPGRADE,
                FileAction.UPGRADE_PROCESSING -> {
                    bAction?.setText(if (status.action == FileAction.UPGRADE_PROCESSING) R.string.upgrade_for_faster_processing else R.string.upgrade)
                    bindActionListener {
                        it.showUpgradeDialog("Import bigger PDF")
                    }
                    R.drawable.pdf_megafone
                }
                FileAction.EDIT -> {
                    bAction?.setText(com.stripe.android.R.string.edit)
                    // There are three cases. With a project id, the editor opens on that project;
                    // without one, the PDFs drawer opens if it exists; otherwise MainActivity
                    // restarts on page 1.
                    if (!status.projectId.isNullOrEmpty()) {
                        bindActionListener {
                            // cmdDestroyEditor is posted before the new editor starts, and this
                            // screen is then popped if the back stack has entries.
                            Event("cmdDestroyEditor").post(0L)
                            startActivity(
                                activity?.intentFor<DesignEditorActivity>(
                                    "argProjectId" to status.projectId,
                                    "argProjectIsPdf" to true
                                )
                            )
                            if (parentFragmentManager.backStackEntryCount > 0)
                                parentFragmentManager.popBackStack()
                        }
                        clickActionIfReady()
                    } else if (hasPdfsDrawer()) {
                        bindActionListener {
                            EventBus.getDefault().post(DrawerItem.PDFS)
                        }
                    } else {
                        bindActionListener { activity ->
                            val intent = activity.intentFor<MainActivity>("first_page" to 1)
                            // CLEAR_TASK together with NEW_TASK replaces the whole current task
                            // with a fresh MainActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    }
                    R.drawable.pdf_hands
                }
                else -> 0
            })
        }

        if (status != null && isBubbleGameEnabled) {
            nextButton?.visibility = if (!isCurrentPage && !isBubbleGameEnabled) View.VISIBLE else View.GONE

            // The index check keeps the bubble game page from being added twice, and reload
            // rebuilds the pager with it.
            if (indexOfPage(Screen.BUBBLE_GAME) < 0) {
                addPage(Screen.BUBBLE_GAME)
                reload()
            }
        }
    }
}
