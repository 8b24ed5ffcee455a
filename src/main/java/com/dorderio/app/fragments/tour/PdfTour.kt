/*
 * Runs a PDF tour or import page whose layout depends on whether the converter is enabled and
 * which page index is shown. On the first converter page it wires a grid of import buttons, one
 * per format; otherwise it wires the terms and font-rights checkboxes, restoring their state from
 * preferences. Events delivered to onEventMainThread drive a checkbox highlight, pro-unlock text
 * changes, and the handling of picked files and images. selectedFormat and pendingViewId are
 * shared with the click listeners and the permission callback, which replays the pending click at
 * once or defers it to onResume through clickOnResume. View lookups go through a map cache that is
 * cleared in onDestroyView.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.listeners3.MainActionClickListener
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Event
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.convertAndOpenDocument
import com.dorderio.app.utilities.convertImage
import com.dorderio.app.utilities.importPdfFromScreen
import com.dorderio.app.utilities.isCautious
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.skipPdfTerms
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.usePdfConverter
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.cancelled
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextView
import common.applyWithEdgeToEdge
import ui.isDarkTheme
import util.primaryColor
import helpers.readBoolean
import app.editor.ToggleCheckedListener
import org.jetbrains.anko.intentFor
import app.setup.PdfTourClickListener
import setup.TermsCheckedListener

class PdfTour : TourPage() {
    companion object {
        const val defaultIndex = 0

        /**
         * Logs "edit_" followed by the format's enumName, or "edit_pdf" when the format is null,
         * which is the plain PDF case.
         */
        fun logFileRequest(format: ConvertToPdfService.Format?) {
            AnalyticsLogger.logEvent("Request file for", mapOf(
                Pair("action", "edit_" + if (format != null) format.enumName() else "pdf")
            ))
        }
    }

    /**
     * Kept so a new highlight can cancel one that is still running before starting again.
     */
    private var highlightAnimator: ObjectAnimator? = null

    // Format picked for conversion and the id of the button to click again after the permission request
    var selectedFormat: ConvertToPdfService.Format? = null
    var pendingViewId: Int? = null
    /**
     * Set only when permission is granted while the activity is not resumed; onResume reads it and
     * then always resets it.
     */
    private var clickOnResume: Boolean = false

    @SuppressLint("SetTextI18n")
    override fun loadData(arguments: Bundle?) {
        super.loadData(arguments)

        rootView.applyWithEdgeToEdge(false)

        // The button grid exists only on page 0 with the converter enabled; every other case is
        // treated as the import screen with checkboxes.
        if (usePdfConverter() && pageIndex == 0) {
            // Tour page
            (findCachedView(R.id.bImport) as Button).setOnClickListener(MainActionClickListener(0))

            // A null format marks the plain PDF button, with no conversion step.
            setupImportButton(findCachedView(R.id.bImportPdf) as Button, null)
            setupImportButton(findCachedView(R.id.bImportAi) as Button, ConvertToPdfService.Format.AI)
            setupImportButton(findCachedView(R.id.bImportDoc) as Button, ConvertToPdfService.Format.DOC)
            setupImportButton(findCachedView(R.id.bImportPpt) as Button, ConvertToPdfService.Format.PPT)
            setupImportButton(findCachedView(R.id.bImportPng) as Button, ConvertToPdfService.Format.PNG)
            setupImportButton(findCachedView(R.id.bImportJpg) as Button, ConvertToPdfService.Format.JPG)
            setupImportButton(findCachedView(R.id.bImportDocx) as Button, ConvertToPdfService.Format.DOCX)
            setupImportButton(findCachedView(R.id.bImportPptx) as Button, ConvertToPdfService.Format.PPTX)

        } else {
            // Import screen
            val cbTerms = view?.findViewById<View>(R.id.cbTerms) as? CompoundButton
            val cbConfirmedAllRights = view?.findViewById<View>(R.id.cbConfirmedAllRights) as? CompoundButton
            // The checkboxes are stored in the importPdf holders even when null, so other code
            // reads whatever this layout actually contains.
            importPdf.checkBox.confirmTerms.set(cbTerms)
            importPdf.checkBox.confirmAllFontRights.set(cbConfirmedAllRights)

            // The checkboxes are hidden when terms are skipped or isCautious is false, but they
            // are still registered and restored below.
            if (skipPdfTerms() || !isCautious) {
                cbTerms?.visibility = View.GONE
                cbConfirmedAllRights?.visibility = View.GONE
            }

            if (cbTerms != null && userPrefs.readBoolean("prefsKeyAcceptedPdfTerms")) {
                cbTerms.isChecked = true
            }

            if (cbConfirmedAllRights != null && userPrefs.readBoolean("prefsKeyHasAllFuturePdfFontsRights")) {
                cbConfirmedAllRights.isChecked = true

                // The longer rights text is shown only when both stored acceptances are present.
                if (cbTerms != null && cbTerms.isChecked)
                    cbConfirmedAllRights.setText(R.string.i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc)
            }

            cbTerms?.setOnCheckedChangeListener(TermsCheckedListener())
            cbConfirmedAllRights?.setOnCheckedChangeListener(ToggleCheckedListener(1))
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupImportButton(button: Button, format: ConvertToPdfService.Format?) {
        if (isDarkTheme) button.setTextColor(button.primaryColor)

        // True only for a conversion format while isNotLoggedIn is false, so the plain PDF button
        // always gets false.
        val needsLogin = format != null && !isNotLoggedIn
        button.setOnClickListener(PdfTourClickListener(needsLogin, this, format, button))
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdHighlightPdfTermsCheckBox" ->
                (findCachedView(R.id.cbTerms) as CheckBox?)?.run {
                    // Cancelling and resetting the scale makes a repeated command restart from 1
                    // instead of from a mid-animation size.
                    highlightAnimator?.cancel()
                    scaleX = 1f
                    scaleY = 1f
                    highlightAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        this,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                    ).apply {
                        duration = 200L
                        // With one REVERSE repeat the box grows to 1.2 over 200 ms and then
                        // shrinks back to 1, so the whole pulse takes 400 ms.
                        repeatCount = 1
                        repeatMode = ValueAnimator.REVERSE
                        start()
                    }
                }
            "cmdNotifyProUnlocked" -> {
                (findCachedView(R.id.tvDisclaimer) as TextView?)?.visibility = View.GONE
                (findCachedView(R.id.tvTitle) as TextView?)?.setText(R.string.annotate_and_sign_or_edit_everything_in_your_documents)
            }
            "cmdFileSelected" -> {
                // Only events tagged with this fragment's hashCode are handled, so files picked
                // for other screens are ignored.
                if (event.number == hashCode()) {
                    val uri = event.payload as Uri

                    // A local copy gives a stable value for the smart cast, because selectedFormat
                    // is a mutable property.
                    val currentFormat = selectedFormat

                    if (currentFormat != null) {
                        AnalyticsLogger.logEvent(
                            "Open file",
                            mapOf(
                                "via" to "import_screen",
                                "extension" to currentFormat.toString()
                            )
                        )

                        // If the fragment is detached, this returns from the whole handler after
                        // the analytics event has already been logged.
                        val ctx = activity ?: return
                        // The service receives the format as its ordinal under "index", so
                        // reordering the enum constants changes which format is requested.
                        val intent = ctx.intentFor<ConvertToPdfService>(
                            "index" to currentFormat.ordinal
                        ).setData(uri)
                        ctx.startServiceSafely(intent)
                    } else if (usePdfConverter()) {
                        convertAndOpenDocument(uri, "import_screen") { _, ext ->
                            AnalyticsLogger.logEvent(
                                "Open file",
                                mapOf(
                                    "via" to "import_screen",
                                    "extension" to ext
                                )
                            )
                        }
                    } else (activity as? ToolbarActivity)?.importPdfFromScreen(uri)
                }
            }
            "cmdMediaSelected" -> {
                if (event.flow == MediaPickingFlow.CONVERT_IMAGE) {
                    // The not-null assertion throws if a CONVERT_IMAGE media event arrives without
                    // media.
                    convertImage(event.media!!)
                }
            }
            "cmdBrandKitElementSelected" -> {
                if (event.flow == MediaPickingFlow.CONVERT_IMAGE) {
                    // Payloads that are not a BrandKitImage are ignored.
                    val image = event.payload as? BrandKitImage
                    if (image != null) {
                        convertImage(image.toMedia())
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 5002 is handled; other results only reach the superclass.
        if (requestCode == 5002) {
            if (grantResults.cancelled) {
                showFragmentToastRes(R.string.request_cancelled)
            } else {
                val act = activity as? ToolbarActivity
                val actResumed = act?.isResumed == true
                // An empty grantResults neither replays the click nor defers it.
                if (grantResults.isNotEmpty() && actResumed) {
                    pendingViewId?.let {
                        // Clearing before the click means a pending id set again by the replayed
                        // click's handler is kept.
                        pendingViewId = null
                        view?.findViewById<View>(it)?.callOnClick()
                    }
                    return
                }
                // The activity is not resumed, so the click waits for onResume.
                if (grantResults.isNotEmpty()) clickOnResume = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlike the permission path, this clears pendingViewId after the replayed click.
        if (clickOnResume) pendingViewId?.let {
            view?.findViewById<View>(it)?.callOnClick()
            pendingViewId = null
        }
        clickOnResume = false
    }

    override val screenName = "PDF"

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so they must be dropped before a
        // new view is created.
        clearCache()
    }
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Only non-null lookups are stored, so a missing view is searched for again on each call; a
     * null view also yields null.
     */
    fun findCachedView(viewId: Int): View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(viewId)
            if (cachedView != null) viewCache[viewId] = cachedView
        }
        return cachedView
    }
    override val screen: Screen?
        get() {
             // This page always reports TOUR_PDF, whatever pageIndex it shows.
             return Screen.TOUR_PDF
        }
    override fun clearCache() {
        viewCache.clear()
    }
}
