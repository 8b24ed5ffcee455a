package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.util.string
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfUploadService
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.uploadFileToS3
import com.dorderio.app.utilities.userPreferences
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.json.JSONObject
import text.decodePassword
import java.io.File

/**
 * File work of the PDF module for the upload and import services: reading a PDF (its pages, page
 * size, bleed and slug, kept for its path), uploading it, and rendering its cover for the import
 * screens.
 */
object DynamicFiles {
    /**
     * The page count of [file], or -1 when it needs a password ([password] missing or wrong), -2 when
     * it cannot be read and -3 for an XFA form.
     */
    fun prepareFile(context: Context, file: File, password: String?): Int {
        // PDFBox on Android must be initialised with a context before any load; the application
        // context avoids holding an activity.
        PDFBoxResourceLoader.init(context.applicationContext)
        val pages = try {
            PDDocument.load(file, decodePassword(password)).use { pdf ->
                if (pdf.documentCatalog.acroForm?.xfa != null)
                    -3
                else {
                    // Boxes are stored only for readable files that are not XFA forms.
                    keepPageBoxes(file, pdf)
                    pdf.numberOfPages
                }
            }
        } catch (e: InvalidPasswordException) {
            -1
        } catch (t: Throwable) {
            -2
        }

        // The cover is rendered in the background only when there are pages; the negative codes
        // and 0 render nothing.
        if (pages > 0)
            context.doAsyncDefault { RenderHelper.renderToFile(context, file, 0, RenderSize.SMALL) }
        return pages
    }

    /** The first page's size as the file's format, and its bleed and slug (insets of its boxes, in points). */
    private fun keepPageBoxes(file: File, pdf: PDDocument) {
        // The first page alone defines the format.
        val page = pdf.getPage(0)
        val media = page.mediaBox
        // Insets are in points and never negative. PDF y grows upwards, so top compares upper
        // edges. A 612 × 792 media box with a bleed box at 9,9–603,783 gives 9 on each side.
        fun insets(outer: PDRectangle, inner: PDRectangle) = JSONObject()
            .put("left", (inner.lowerLeftX - outer.lowerLeftX).coerceAtLeast(0f))
            .put("top", (outer.upperRightY - inner.upperRightY).coerceAtLeast(0f))
            .put("right", (outer.upperRightX - inner.upperRightX).coerceAtLeast(0f))
            .put("bottom", (inner.lowerLeftY - outer.lowerLeftY).coerceAtLeast(0f))
            .toString()

        // Keys hold the file path, so each file keeps its own values.
        userPreferences.edit()
            .putString("prefsKeyPdfFormatForPath_${file.path}", JSONObject().put("unit", "pt").put("width", media.width).put("height", media.height).toString())
            .putString("prefsKeyPdfBleedForPath_${file.path}", insets(page.bleedBox, page.trimBox))
            .putString("prefsKeyPdfSlugForPath_${file.path}", insets(media, page.bleedBox))
            .apply()
    }

    /**
     * Uploads the readable [file]; once it is online the service goes on from its link, as for any
     * uploaded PDF (the link's local file, name and page count are kept). False when the file cannot
     * be read, so nothing is uploaded.
     */
    fun retryFile(service: PdfUploadService, file: File, password: String?, preferences: SharedPreferences): Boolean {
        // This reads the file again, rewrites its boxes and renders its cover.
        val pages = prepareFile(service, file, password)
        if (pages <= 0)
            // Any error code, and a file with no pages, uploads nothing.
            return false

        // The engines read the upload without a password: a locked file goes up unlocked
        val readable = if (password.isNullOrEmpty()) file else File(File(service.cacheDir, "unlocked").apply { mkdirs() }, file.name).also { copy ->
            PDDocument.load(file, decodePassword(password)).use { it.isAllSecurityToBeRemoved = true; it.save(copy) }
        }
        // The unlocked copy is uploaded when a password was given, but the keys below keep the
        // original path.
        service.uploadFileToS3(readable, "pdf", confirmedExtension = "pdf") { upload, url, _, _ ->
            if (upload == FileUpload.COMPLETED) {
                // These values are written synchronously, before the service is started with the
                // link.
                preferences.edit()
                    .putString("prefsKeyPdfFilePathForUrl_$url", file.path)
                    .putString("prefsKeyNameForUrl_$url", file.name)
                    .putBoolean("prefsKeyPdfFlattenedForUrl_$url", service.isAnalyticsEnabled)
                    .putString("prefsKeyUrlForPath_${file.path}", url)
                    .commit()
                service.startService(Intent(service, service.javaClass).putExtra("item", url).putExtra("argPageCount", pages))
            } else if (upload == FileUpload.FAILED)
                // Only FAILED notifies the user; any other state is ignored.
                service.notifyUploadFailed(null, file.path, string(R.string.failed_to_upload_s, file.name), R.string.please_try_again_soon)
        }
        // True means the upload started, not that it finished.
        return true
    }

    /**
     * Fully qualified so the call reaches the top-level function and not this member, which would
     * call itself.
     */
    fun loadProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        com.dorderio.dynamic.loadProject(context, project, callback)
}

object DynamicHost {
    fun prepareProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        loadProject(context, project, callback)
}

object PdfImporter {
    fun importFile(activity: Activity, file: File, password: String?) =
        DynamicFiles.prepareFile(activity, file, password)

    fun importProject(activity: Activity, project: Project, callback: (Project?) -> Unit) =
        loadProject(activity, project, callback)
}

object DynamicTools {
    /** A copy of [file] named [name] that opens only with [password]; [file] itself without one. */
    fun setPdfPassword(activity: Activity, file: File, name: String, password: String?): File {
        // With no password the original file is returned, not a copy.
        if (password.isNullOrEmpty())
            return file

        PDFBoxResourceLoader.init(activity.applicationContext)
        // A copy with the same name replaces the earlier one.
        val protected = File(File(activity.cacheDir, "protected").apply { mkdirs() }, name)
        PDDocument.load(file).use { pdf ->
            pdf.protect(StandardProtectionPolicy(password, password, AccessPermission()).apply { encryptionKeyLength = 128 })
            pdf.save(protected)
        }
        return protected
    }
}

/**
 * A project whose link works but whose local copy is gone is fetched again through the import;
 * the callback gets null while no local copy exists.
 */
object DynamicUploads {
    /** Uploads [file] again; its new link keeps the local file. */
    fun reupload(context: Context, file: File, designId: Any?) {
        // A null designId is passed as a null project id.
        context.uploadFileToS3(file, "pdf", confirmedExtension = "pdf", projectId = designId?.toString()) { upload, url, _, _ ->
            if (upload == FileUpload.COMPLETED)
                // Only the path and name are stored for the new link.
                userPreferences.edit().putString("prefsKeyPdfFilePathForUrl_$url", file.path).putString("prefsKeyNameForUrl_$url", file.name).apply()
        }
    }

    /**
     * Only checks that the file exists; the callback runs at once on the calling thread.
     */
    fun reuploadProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        callback(if (File(project.path).exists()) project else null)
}
