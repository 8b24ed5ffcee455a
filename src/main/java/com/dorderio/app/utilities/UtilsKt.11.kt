package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.showToast
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toJsonString
import com.dorderio.dynamic.loadDynamicFeature
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken
import config.HasEnvOverride
import config.Prod
import config.Qa
import config.Qc
import config.Staging
import config.baseUrl
import dialogs.setDialogMessage
import extensions.logException
import extensions.logVerbose
import extensions.newIntent
import extensions.withArgs
import app.model.UploadNotification
import resources.colorOf
import resources.stringOf
import tasks.EnvironmentChangeTask
import app.billing2.StringListTypeToken
import java.io.File
import java.util.regex.Pattern
import okhttp3.OkHttpClient

var httpClient: OkHttpClient? = null
var booleanCallback: (() -> Boolean)? = null
var compiledPattern: Pattern? = null

/**
 * Returns the same instance when no scaling is needed, so callers must not assume a fresh bitmap
 * they can recycle separately.
 */
fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    if (width == bitmap.width && height == bitmap.height)
        return bitmap

    return try {
        val origWidth = bitmap.width
        val origHeight = bitmap.height

        // calculate the scale
        val scaleWidth = width.toFloat() / origWidth
        // E.g. 200 x 100 to 100 x 100 gives scales 0.5 and 1.0, so each axis scales on its own and
        // the aspect ratio is not kept.
        val scaleHeight = height.toFloat() / origHeight

        // create matrix for the manipulation
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        logVerbose("resized to: $scaleWidth, $scaleHeight")

        // resize the bitmap
        Bitmap.createBitmap(
            bitmap,
            0,
            0,
            origWidth,
            origHeight,
            matrix,
            false
        ).also {
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // new bitmap came out.
            if (it != bitmap)
                bitmap.recycle()
        }
    } catch (e: OutOfMemoryError) {
        // On OutOfMemoryError the original, unscaled bitmap is returned, so callers may get other
        // dimensions than they asked for.
        logException(Exception("Failed to resize ${bitmap.width} x ${bitmap.height} bitmap to $width x $height", e))
        bitmap
    }
}

fun Context.overrideEnvironment(
    envOverride: String,
    showToastMessage: Boolean = true
) {
    // An empty override leaves the current flags as they are and only recomputes baseUrl from
    // them.
    if (envOverride.isNotEmpty()) {
        Prod = envOverride == "https://studio.example/"
        Staging = envOverride == "https://buildstudio.example/"
        // Prod and Staging must be set first because this line and the next read them. The known
        // qa and dev hosts do not count as a custom override.
        HasEnvOverride =
            !Prod && !Staging && envOverride !in listOf("https://qastudio.example/", "https://makestudio.example/")
        // Any other host containing "-studio.example" is also treated as qa.
        Qa = envOverride == "https://qastudio.example/" || !Prod && !Staging && "-studio.example" in envOverride
        Qc = envOverride == "https://qcstudio.example/"

        if (showToastMessage)
            showToast("Environment overridden to ${if (Prod) "live" else if (Staging) "build" else if (HasEnvOverride) envOverride else if (Qa) "qa" else if (Qc) "qc" else "dev"}")
    }

    // HasEnvOverride is checked before Qa so a custom qa-like host is used verbatim rather than
    // the shared qa host.
    baseUrl = when {
        Prod -> "https://studio.example/"
        Staging -> "https://buildstudio.example/"
        HasEnvOverride && envOverride.isNotEmpty() -> envOverride
        Qa -> "https://qastudio.example/"
        Qc -> "https://qcstudio.example/"
        else -> "https://makestudio.example/"
    }

    // The clients are rebuilt only after baseUrl is assigned.
    FirestarterK.client = FirestarterK.FirestarterClientFactory.shared(1)
    FirestarterK.longClient = FirestarterK.FirestarterClientFactory.shared(2)
    Thread(EnvironmentChangeTask(0)).start()
}

/**
 * Converts a length to inches and multiplies by toValue, the number of target units per inch. E.g.
 * 25.4 mm with toValue 300 gives 2.54 cm, then 1 in, then 300. Units not listed here, such as
 * "px", come back unchanged.
 */
fun convertUnit(unit: String, fromValue: Float, toValue: Float): Float {
    var fromValue = fromValue
    when(unit) {
        "cm" -> {
            fromValue /= 2.54f
            fromValue = convertUnit("in", fromValue, toValue)
        }
        "in" -> {
            fromValue = toValue * fromValue
        }
        "mm" -> {
            fromValue /= 10.0f
            fromValue = convertUnit("cm", fromValue, toValue)
        }
        "pc" -> {
            fromValue /= 6.0f
            fromValue = convertUnit("in", fromValue, toValue)
        }
        "pt" -> {
            fromValue /= 72.0f
            fromValue = convertUnit("in", fromValue, toValue)
        }
    }
    return fromValue
}

fun ToolbarActivity.handleAutomationEvents(event: Event) {
    when (event.command) {
        "cmdShowTemplateAutomationIntro" -> {
            DialogScreen.TEMPLATE_AUTOMATION_INTRO.create().let {
                withArgs(it, "item" to event.delay, "index" to event.number, "folder" to event.enabled)
                showDialogFragment(it, false)
            }
        }
        "cmdShowTemplateAutomationPicker" -> {
            DialogScreen.TEMPLATE_AUTOMATION_PICKER.create().let {
                withArgs(it, "item" to event.delay, "index" to event.number)
                showDialogFragment(it, false)
            }
        }
        "cmdBrandKitElementSelected" -> {
            val item = when (val p = event.payload) {
                is BrandKitImage -> p.toMedia()
                is Media -> p
                else -> null
            }

            // The unlock check only applies to the background removal flow. Locked or unknown
            // flows and a null item do nothing.
            if (event.flow == MediaPickingFlow.REMOVE_BACKGROUND && isBackgroundRemoverUnlocked()) {
                if (item != null)
                    runDelayed(300) {
                        showImageViewerForBackRemover(item, event.description)
                    }
            } else if (event.flow == MediaPickingFlow.ADD_IMAGE) {
                if (item != null)
                    runDelayed(300) {
                        showImageViewerForFlow(item, event.description)
                    }
            }
        }
        "cmdMediaSelected" -> {
            if (isBackgroundRemoverUnlocked() && event.flow == MediaPickingFlow.REMOVE_BACKGROUND) {
                event.media?.let {
                    runDelayed(300) {
                        showImageViewerForBackRemover(it, null)
                    }
                }
            } else if (event.flow == MediaPickingFlow.ADD_IMAGE) {
                event.media?.let {
                    runDelayed(300) {
                        showImageViewerForFlow(it, null)
                    }
                }
            }
        }
    }
}

fun Activity.openProjectEditor(
    project: Project,
    currentPage: Int,
    width: Float,
    height: Float,
    unit: String,
    formatId: Long
) {
    // currentPage is 1-based, so 0 or a page past the end throws IndexOutOfBoundsException.
    val templateId = project.pages[currentPage - 1].designId
    val onEditorReadyJs = "AppBridge.project.call('design', 'copy', {'design_id': $templateId} )"
    val onPageChangedJs = "AppBridge.design.set('template', { 'size': {'format_id': $formatId, 'width': $width, 'height': $height, 'unit': '$unit'} })"
    newIntent(
        this,
        DesignEditorActivity::class.java,
        "argProject" to toJsonString(project),
        "argEditorCurrentPage" to currentPage,
        "argOnEditorLoadedJsStringToRun" to onEditorReadyJs,
        "argOnPageChangedJsStringToRun" to onPageChangedJs
    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).let {
        startActivityForResult(it, 9100)
    }
}

fun ToolbarActivity.handleFileEvent(event: Event) {
    if (event.command == "cmdPublishToYouTube") {
        // This command must carry media, otherwise the !! throws.
        val video = event.media!!
        shareVideoToYouTube(video)
    } else if (event.enabled != false) {
        val notification = event.payload as? UploadNotification
        if (notification != null) {
            // Both flags come from the command name. "Progress" is checked first for the colour.
            val isUploading = event.command.contains("Progress")
            val isFailure = event.command.contains("Fail")

            val color = when {
                isUploading -> colorOf(R.color.gray_themed, this)
                isFailure -> colorOf(R.color.error, this)
                else -> colorOf(R.color.green, this)
            }
            when (event.command) {
                "cmdPdfImportSuccess", "cmdPdfImportProgress", "cmdPdfImportFail" ->
                    makeSnackbar(
                        notification.status,
                        if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000,
                        color,
                        if (notification.action != null && notification.action != FileAction.CANCEL) stringOf(
                            R.string.go_action
                        ) else stringOf(android.R.string.ok)
                    ) {
                        RedirectTarget.PDF.go(this@handleFileEvent)
                    }
                "cmdPdfConvertSuccess", "cmdPdfConvertProgress", "cmdPdfConvertFail" ->
                    makeSnackbar(
                        notification.status,
                        if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000,
                        color,
                        if (notification.action != null && notification.action != FileAction.CANCEL) stringOf(
                            R.string.go_action
                        ) else stringOf(android.R.string.ok)
                    ) {
                        RedirectTarget.CONVERT.go(this@handleFileEvent)
                    }
                "cmdFileUploaded", "cmdFileUploadFail", "cmdFileUploadProgress", "cmdFileDownloadProgress", "cmdFileDownloadFail", "cmdPdfMergeSuccess", "cmdPdfMergeFail", "cmdPdfMergeProgress", "cmdVideoAssemblyProgress", "cmdVideoAssemblyFail", "cmdExportSuccess", "cmdExportProgress", "cmdExportFail" -> {
                    // Failures asking for contact offer the feedback form, and the snackbar stays
                    // until it is dismissed.
                    if (isFailure && notification.action == FileAction.CONTACT) {
                        makeSnackbar(
                            notification.status,
                            Snackbar.LENGTH_INDEFINITE,
                            color,
                            stringOf(R.string.help)
                        ) {
                            showFeedbackForm(contactCallback = { event })
                        }
                    } else if (event.command == "cmdExportFail" && notification.action != null && notification.action != FileAction.CANCEL) {
                        makeSnackbar(
                            notification.status,
                            Snackbar.LENGTH_INDEFINITE,
                            color,
                            stringOf(R.string.go_action)
                        ) {
                            RedirectTarget.CONVERT.go(this@handleFileEvent)
                        }
                    } else {
                        // Download and video assembly progress show statusMessage, while the
                        // others show status.
                        makeSnackbar(if (event.command == "cmdFileDownloadProgress" || event.command == "cmdVideoAssemblyProgress") notification.statusMessage else notification.status, if (isFailure) Snackbar.LENGTH_INDEFINITE else 10000, color, stringOf(android.R.string.ok))
                    }
                }
                "cmdFileDownloaded" -> {
                    val finalPaths: List<String>? = if (notification.action == FileAction.OPEN)
                        // For OPEN, projectId holds a JSON list of file paths. If it fails to
                        // parse, the snackbar shows OK and its action does nothing.
                        notification.projectId?.let { fromJsonSafely(it, object : TypeToken<List<String>>() {}, "") }
                    else
                        null

                    makeSnackbar(
                        notification.status,
                        if (notification.isExpectUserAction) 10000 else Snackbar.LENGTH_LONG,
                        color,
                        if (!finalPaths.isNullOrEmpty()) stringOf(R.string.open) else stringOf(
                            android.R.string.ok
                        )
                    ) {
                        finalPaths?.let { paths ->
                            if (paths.size == 1)
                                loadDynamicFeature(this@handleFileEvent, { openFile(File(paths.first())) }, true)
                            else if (paths.isNotEmpty())
                                DialogScreen.FILE_OPENER.create().let { d ->
                                    withArgs(d, "item" to toJson(StringListTypeToken(), paths))
                                    setDialogMessage(d, notification.statusMessage)
                                    showDialogFragment(d, false)
                                }
                        }
                    }
                }
                "cmdVideoAssembled" -> {
                    val filePath = if (notification.action == FileAction.OPEN)
                        notification.uri
                    else
                        null

                    makeSnackbar(
                        notification.status,
                        if (notification.isExpectUserAction) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG,
                        color,
                        if (filePath != null) stringOf(R.string.open) else stringOf(
                            android.R.string.ok
                        )
                    ) {
                        filePath?.let { filePath ->
                            openFile(File(filePath), true)
                        }
                    }
                }
            }
        } else {
            // A disabled event means the task was cancelled. The progress snackbar is dismissed
            // only while the activity is resumed, and failures add a toast.
            if (isResumed) {
                if (event.command == "cmdFileUploadFail" || event.command == "cmdFileDownloadFail" || event.command == "cmdVideoAssemblyFail" || event.command == "cmdExportFail" || event.command == "cmdPdfMergeFail") {
                    snackbarRef?.get()?.dismiss()
                    showToastRes(R.string.request_cancelled)
                } else if (event.command == "cmdVideoPartReversed") {
                    snackbarRef?.get()?.dismiss()
                }
            }
        }
    }
}
