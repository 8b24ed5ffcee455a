package com.dorderio.app.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.billing2.AnalyticsLogger
import app.model.UploadNotification
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.convertAndOpenDocument
import com.dorderio.certificates.R
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.withArgs
import com.dorderio.dynamic.loadProject
import kotlinx.android.synthetic.main.fragment_convert_files.*
import org.jetbrains.anko.intentFor

/**
 * The PDF tools: a PDF is split, merged, shrunk or converted to images or a document, and office
 * files, images and Illustrator files become PDFs. The filters at the top narrow the tools to one
 * kind of file; below them the user's PDFs are listed.
 */
class ConvertFiles : UserPdfs() {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    /** A kind of file: its filter chip (frame, icon, label) and the tools that take it. */
    enum class TypeFilter(val frameId: Int, val buttonId: Int, val textViewId: Int?, val relevantViewIds: IntArray) {
        /**
         * IMAGE and PDF have no separate label view, so textViewId is null for them.
         */
        IMAGE(R.id.flImage, R.id.bImage, null, intArrayOf(R.id.bImageToPdf)),
        PDF(R.id.flPdf, R.id.bPdf, null, intArrayOf(R.id.bSplitPdf, R.id.bMergePdf, R.id.bShrinkPdf, R.id.bPdfToJpg, R.id.bPdfToPng, R.id.bPdfToDoc)),
        DOC(R.id.flDoc, R.id.bDoc, R.id.tvDoc, intArrayOf(R.id.bDocToPdf, R.id.bDocxToPdf)),
        PPT(R.id.flPpt, R.id.bPpt, R.id.tvPpt, intArrayOf(R.id.bPptToPdf, R.id.bPptxToPdf)),
        AI(R.id.flAi, R.id.bAi, R.id.tvAi, intArrayOf(R.id.bAiToPdf))
    }

    override val screen: Screen
        get() = Screen.CONVERT

    override fun getLayoutId() = R.layout.fragment_convert_files

    var filter: TypeFilter? = null

    var optionsCollapsed = false

    /** PDFs picked for the pending merge. */
    val files = ArrayList<Project>()

    private var pendingAction: PdfConvertService.Action? = null
    private var pendingConversion: ConvertToPdfService.Format? = null

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        TypeFilter.values().forEach { filter ->
            view?.findViewById<View>(filter.frameId)?.setOnClickListener(FilterClickListener(this, filter))
        }

        bSplitPdf?.setOnClickListener { pickFileForAction(PdfConvertService.Action.SPLIT_PDF) }
        bMergePdf?.setOnClickListener { pickFileForAction(PdfConvertService.Action.MERGE_PDF) }
        bShrinkPdf?.setOnClickListener { pickFileForAction(PdfConvertService.Action.SHRINK_PDF) }
        bPdfToJpg?.setOnClickListener { pickFileForAction(PdfConvertService.Action.PDF_TO_JPG) }
        bPdfToPng?.setOnClickListener { pickFileForAction(PdfConvertService.Action.PDF_TO_PNG) }
        bPdfToDoc?.setOnClickListener { pickFileForAction(PdfConvertService.Action.PDF_TO_DOC) }

        bImageToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.JPG, ConvertToPdfService.Format.PNG) }
        bDocToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.DOC) }
        bDocxToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.DOCX) }
        bPptToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.PPT) }
        bPptxToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.PPTX) }
        bAiToPdf?.setOnClickListener { pickFileToConvert(ConvertToPdfService.Format.AI) }

        // A conversion started from a notification or a redirect names its action, and goes on with its uploaded file if any.
        arguments?.getString("argAction")?.let { name ->
            arguments?.remove("argAction")
            // argAction was removed above, so the action runs once and not again when the view is
            // recreated.
            val item = arguments?.getString("item")
            // An unknown action name is ignored.
            PdfConvertService.Action.values().firstOrNull { it.name == name }?.let { action ->
                if (item != null) withProject(Project.fromUrl(item), ExecuteOnProject(this, action)) else pickFileForAction(action)
            }
        }
    }

    fun showOptions() {
        optionsCollapsed = false
        llOptions?.visibility = View.VISIBLE
    }

    fun hideOptions() {
        optionsCollapsed = true
        llOptions?.visibility = View.GONE
    }

    /** Opens the file picker for a PDF that [action] then works on. */
    fun pickFileForAction(action: PdfConvertService.Action) {
        // Setting one pending kind clears the other, so onFileSelected knows which button asked.
        pendingAction = action
        pendingConversion = null
        AnalyticsLogger.track("Request file for", mapOf("action" to action.name.lowercase()))
        openFilePicker(arrayOf("application/pdf"))
    }

    private fun pickFileToConvert(vararg formats: ConvertToPdfService.Format) {
        pendingAction = null
        // Only the first format is kept, but the picker still offers every given type, e.g. both
        // JPG and PNG for images.
        pendingConversion = formats.first()
        openFilePicker(formats.map { it.mimeType }.toTypedArray())
    }

    private fun openFilePicker(mimeTypes: Array<String>) {
        // Without a toolbar activity no picker opens, and the pending values stay as they were
        // set.
        val activity = toolbarActivity ?: return

        // FilePickerFragment posts cmdFileSelected with the request code it was given.
        activity.show(DialogScreen.FILE_PICKER.create().withArgs(
            "text" to mimeTypes.first(),
            "argTitle" to getString(R.string.select_a_file),
            "argRequestId" to hashCode().toLong(),
            Intent.EXTRA_MIME_TYPES to mimeTypes
        ), files.isNotEmpty()) // a merge's next pick opens while the picker that answered still slides away
    }

    private fun onFileSelected(uri: Uri) {
        val activity = activity ?: return
        val action = pendingAction

        // A pending action takes precedence. The conversion branch runs only when no action is
        // pending.
        if (action != null) {
            // A merge gathers files until there are two or more (ExecuteOnProject asks for the next).
            if (action == PdfConvertService.Action.MERGE_PDF)
                files += Project.fromUrl(uri.toString())

            // The action travels as its ordinal, so the order of Action's values must match what
            // PdfConvertService reads.
            activity.startServiceSafely(activity.intentFor<PdfConvertService>("index" to action.ordinal).setData(uri))
        } else if (pendingConversion != null)
            convertAndOpenDocument(uri, "convert_screen") { _, extension ->
                AnalyticsLogger.track("Open file", mapOf("via" to "convert_screen", "extension" to extension))
            }
    }

    /** Loads the project's pages, then hands it to [action]. */
    fun withProject(project: Project, action: (Project) -> Unit) {
        val activity = activity ?: return
        // The progress shows until loadProject answers.
        showProgress(View.VISIBLE)

        loadProject(activity, project) { loaded ->
            showProgress(View.GONE)
            // A failed load still runs [action], with the project as it was given.
            action(loaded ?: project)
        }
    }

    /** The progress card of the conversion under way; null hides it. */
    fun setStatus(status: UploadNotification?, clickIfReady: Boolean) {
        // A null status hides the card, resets the bar to 0 and clears the text.
        flProgress?.visibility = if (status != null) View.VISIBLE else View.GONE
        progressBar?.progress = status?.progress ?: 0
        progressBar?.isIndeterminate = status != null && status.isIndeterminate
        tvStatus?.text = status?.status

        val action = pendingAction
        val url = status?.uri
        // Continues by itself only for a step that waits for the user, belongs to the action this
        // screen started (compared by name), and has a file url.
        if (clickIfReady && status?.isExpectUserAction == true && status.action?.name == action?.name && url != null && action != null) {
            val activity = toolbarActivity ?: return
            ExecuteWhenRunning(activity, this, status, action, Project.fromUrl(url))()
        }
    }

    fun cancelNotifications(status: UploadNotification) {
        // The notification id is derived from the uri, so it must be the same uri the notification
        // was posted with.
        status.uri?.let { activity?.notificationManager?.cancel(NotificationService.getId(it)) }
    }

    override fun onEventMainThread(event: Event) {
        // cmdFileSelected is taken only when its number equals this fragment's hashCode, the
        // request id given to the picker. Answers to other requests are dropped.
        when (event.command) {
            "cmdPdfConvertProgress",
            "cmdPdfConvertSuccess",
            "cmdPdfConvertFail" -> setStatus(event.payload as? UploadNotification, true)
            "cmdFileSelected" -> if (event.number == hashCode()) (event.payload as? Uri)?.let(::onFileSelected)
            else -> super.onEventMainThread(event)
        }
    }
}
