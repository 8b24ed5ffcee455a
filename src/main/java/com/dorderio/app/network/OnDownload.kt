/*
 * Finishes a downloaded file: it can unpack a zip archive into page files named after the project,
 * pack several files into one archive, hand files to another app through FileProvider URIs, and
 * report the result as an Event. execute starts the work on a background thread through
 * ExecuteDownloadBlock. share, unzip and zip run on a worker thread and send every UI-side step
 * back through ac.uiThread blocks. unzip and zip both build output names from the project title.
 * unzip also uses the page selection to filter or number its output files.
 */
package com.dorderio.app.network

import app.billing2.AnalyticsLogger
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import app.util.ThemeUtils
import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.keepOriginalDownloads
import com.dorderio.app.utilities.supportsDirectImageShare
import com.dorderio.app.utilities.userPreferences
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.toJson
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.log
import com.dorderio.core.util.notificationManager
import java.io.File
import kotlin.jvm.internal.Ref
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.attribute.FileTime
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import app.model.PrintOrder
import app.model.UploadNotification
import org.jetbrains.anko.uiThread
import app.search.isHttpUrl

/**
 * pages holds zero-based page indices that unzip uses to filter or number entries. shareToPackage
 * picks the sharing path, and when it is null, zip hands the archive to ZipDownloadBlock.
 */
data class OnDownload(
    @KeepName val project: Project,
    @KeepName val pages: List<Int>? = null,
    @KeepName val shareToPackage: String?,
    @KeepName val format: Format,
    @KeepName val zip: Boolean,
    @KeepName val zipUnzip: Boolean,
    @KeepName val printOrder: PrintOrder? = null,
    @KeepName val customIntentAction: String? = null,
    @KeepName val setPassword: String? = null
) {
    companion object {
        /**
         * Cancels the progress notification keyed by idFile, then posts one Event. With a
         * printOrder it is cmdPrintPdfDownloaded; otherwise it is cmdFileDownloaded with an
         * UploadNotification whose paths are serialized as a JSON string list.
         */
        internal fun showDownloadResult(context: Context, idFile: Long?, url: String, path: String, paths: List<String>, isProcessing: Boolean, printOrder: PrintOrder?) {
            AnalyticsLogger.logEventSimple("Downloaded file", true, true)

            if (idFile != null) {
                notificationManager(context).cancel(NotificationService.getId(idFile.toString()))
            }

            if (printOrder != null)
                Event("cmdPrintPdfDownloaded", url, description = path, payload = printOrder).post(0L)
            else {
                // Processing takes priority; otherwise a URL that isHttpUrl accepts reads as
                // download complete, and any other URL reads as finished.
                var message = ThemeUtils.getString(if (isProcessing) R.string.processing else if (url.isHttpUrl) R.string.download_complete else R.string.finished)
                message += "\n${File(path).name}"
                (!isProcessing).let {
                    Event(
                        "cmdFileDownloaded",
                        UploadNotification("cmdFileDownloaded", url, 0, 100, false, it,
                            message, if (it) FileAction.OPEN else null,
                            toJson(object : TypeToken<List<String>>() {}, paths))
                    )
                }.post(0L)
            }
        }

        /**
         * Single finished file with no print order.
         */
        internal fun showDownloadedFile(context: Context, idFile: Long?, url: String, path: String) {
            showDownloadResult(context, idFile, url, path, listOf(path), false, null)
        }
    }

    @WorkerThread
    fun share(ac: AnkoAsyncContext<Context>, path: String, upiPaths: List<String>) {
        // Both Wattpad packages get their own UI block and skip the file copying.
        if (shareToPackage == App.WATTPAD.packageName() || shareToPackage == App.WATTPAD_BETA.packageName()) {
            ac.uiThread(ShareToWattpadBlock(this@OnDownload, path))

            return
        }

        // Direct image share applies only to a single unzipped JPG or PNG sent to this app;
        // anything else falls through to the generic intent.
        if (supportsDirectImageShare() && shareToPackage == App.THIS.packageName() && !zip && (format == Format.JPG || format == Format.PNG) && upiPaths.size == 1) {
            ac.uiThread(ShareToVideoBlock(this@OnDownload, upiPaths))

            return
        }

        val uris = arrayListOf<Uri>()

        // Copy each file to a temporary share location and let the target app read it
        upiPaths.forEach {
            val sourceFile = File(it)

            // The directory follows the format, so with PDF every file goes to shared_pdfs and
            // with any other format to shared_images.
            val sharedFilesDir = File(ThemeUtils.rootDir, if (format == Format.PDF) "shared_pdfs" else "shared_images").apply {
                mkdirs()
            }

            // For Google+ a timestamp makes the name unique, e.g. scan.jpg becomes
            // scan_<millis>.jpg; removeSuffix drops the trailing dot when the file has no
            // extension.
            val filename =
                if (shareToPackage == App.GOOGLE_PLUS.packageName())
                    "${sourceFile.nameWithoutExtension}_${System.currentTimeMillis()}.${sourceFile.extension}"
                        .removeSuffix(".")
                else sourceFile.name

            // Any leftover copy is deleted first, because copyTo without overwrite throws when the
            // target exists.
            val targetFile = File(sharedFilesDir, "temp_$filename").apply {
                if (exists())
                    delete()
            }

            sourceFile.copyTo(targetFile)

            // The context is held weakly; if it is gone, the file is still copied but gets no URI
            // and is left out of the share.
            val ref = ac.weakRef.get()

            // Read permission is granted to shareToPackage so the receiving app can open the URI.
            val uri = if (ref != null) {
                FileProvider.getUriForFile(
                    ref,
                    ref.packageName + ".fileprovider",
                    targetFile
                ).also { uri ->
                    ref.grantUriPermission(
                        shareToPackage,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            } else null

            if (uri != null)
                uris += uri
        }

        // The intent block runs even when uris is empty.
        ac.uiThread(ShareIntentBlock(this@OnDownload, uris))
    }

    @WorkerThread
    fun unzip(
        ac: AnkoAsyncContext<Context>,
        path: String,
        idFile: Long?
    ): ArrayList<String> {
        val upiPaths = arrayListOf<String>()

        val fileToUnzip = File(path)
        // A multipage PDF uses pages to filter which entries are extracted; in any other case
        // pages only renumbers the extracted files.
        val multipagePdf = (project.rawPdf || project.isPdf) && project.pageCount > 1
        val pages = pages
        // Matches a whole name ending in a dot and letters, such as Report.pdf, but not Report or
        // Report.v2.
        val regex = Regex(".+?\\.[a-zA-Z]+")
        // One trailing extension is dropped and separator characters become dashes, e.g.
        // Report.pdf gives Report and a/b gives a-b.
        val titleSafe = project.title.run {
            if (regex.matches(this)) substringBeforeLast(
                '.'
            ) else this
        }
            .replace(File.separatorChar, '-')
            .replace(File.pathSeparatorChar, '-')

        ZipInputStream(FileInputStream(fileToUnzip)).use { zipIn ->
            var count = 0

            while (true) {
                // A null entry ends the archive; a null name also stops reading instead of
                // skipping that entry.
                val entry = zipIn.nextEntry ?: break
                var entryName = entry.name ?: break

                // Drop the directory part of the entry name
                if (entryName.contains('/'))
                    // E.g. pages/3.jpg becomes 3.jpg, while a directory entry such as pages/
                    // becomes empty and is skipped.
                    entryName = entryName.substring(entryName.lastIndexOf('/')).substring(1)

                // count is the zero-based index among entries with a non-empty name, so pages
                // matches entry order, not the numbers in the names.
                if (entryName.isEmpty() || multipagePdf && pages != null && !pages.contains(count))
                    log("Unzip skipped $entryName")
                else {
                    val parentFile = fileToUnzip.parentFile
                    val filenameIsTitle = titleSafe.isNotEmpty() && regex.matches(entryName)

                    // Name the file after the project title and its page number
                    val filename =
                        when {
                            filenameIsTitle -> {
                                // Numbers are one-based: with no page list, count 0 gives
                                // Report_1.jpg. For a non-multipage project with pages [4, 7],
                                // count 1 gives Report_8.jpg, and count is used when the list is
                                // too short.
                                val number = if (!multipagePdf && pages != null) (pages.getOrNull(count) ?: count) + 1 else count + 1
                                "${titleSafe}_$number${entryName.substring(entryName.lastIndexOf('.'))}"
                            }

                            else -> entryName
                        }

                    var targetFile = File(parentFile, filename)

                    // Never overwrite a file that is already there
                    synchronized(DownloadReceiver.lock) {
                        // Name probing happens under DownloadReceiver.lock. A taken name gets -1,
                        // -2 and so on before the extension, e.g. Report_1-1.jpg, or at the end of
                        // the name when it has no extension.
                        var index = 0

                        while (targetFile.exists()) {
                            index++

                            targetFile = File(
                                parentFile,
                                when {
                                    regex.matches(filename) -> {
                                        "${filename.substringBeforeLast('.')}-$index" + "${filename.substring(filename.lastIndexOf('.'))}"
                                    }

                                    else -> "$filename-$index"
                                }
                            )
                        }
                    }

                    // copyTo stops at the end of the current entry, so the next nextEntry call
                    // continues with the following entry.
                    FileOutputStream(targetFile).use { output ->
                        zipIn.copyTo(output, DEFAULT_BUFFER_SIZE)
                    }

                    upiPaths += targetFile.path

                    log("Unzipped $entryName to ${targetFile.path}")

                    ac.uiThread(AddCompletedDownloadBlock(Ref.ObjectRef<File>().also { it.element = targetFile }, this@OnDownload))
                }

                if (entryName.isNotEmpty())
                    count++
            }
        }

        // The archive and its download entry are removed only if at least one file was extracted
        // and the preference to keep originals is off.
        if (upiPaths.isNotEmpty() && !keepOriginalDownloads()) {
            idFile?.let { idFile ->
                ac.uiThread(RemoveDownloadBlock(idFile))
            }

            fileToUnzip.delete()
        }

        return upiPaths
    }

    @WorkerThread
    fun zip(ac: AnkoAsyncContext<Context>, upiPaths: List<String>): String {
        val regex = Regex(".+?\\.[a-zA-Z]+")
        val titleSafe = project.title.run {
            if (regex.matches(this)) substringBeforeLast(
                '.'
            ) else this
        }
            .replace(File.separatorChar, '-')
            .replace(File.pathSeparatorChar, '-')

        // The archive goes next to the first file; first() throws if upiPaths is empty.
        val parentFile = File(upiPaths.first()).parentFile

        // Collisions give Report-1.zip, Report-2.zip and so on; if titleSafe still ends in a dot
        // and letters, that part is dropped, so a.b.zip is followed by a-1.zip.
        var outputFile = File(parentFile, "$titleSafe.zip")
        var index = 0

        while (outputFile.exists()) {
            index++

            outputFile = File(
                parentFile,
                if (regex.matches(titleSafe)) "${titleSafe.substringBeforeLast('.')}-$index.zip" else "$titleSafe-$index.zip"
            )
        }

        ZipOutputStream(FileOutputStream(outputFile)).use { zipOut ->
            upiPaths.forEach { path ->
                val file = File(path)
                // Entries are flat and named only by the file name; two inputs with the same name
                // would make a duplicate entry, which ZipOutputStream rejects with a ZipException.
                val entry = ZipEntry(file.name)

                // FileTime and setLastModifiedTime need API 26, so older versions set the time
                // property from the same modification time.
                if (Build.VERSION.SDK_INT < 26)
                    entry.time = file.lastModified()
                else
                    entry.setLastModifiedTime(FileTime.from(file.lastModified(), TimeUnit.MILLISECONDS))

                zipOut.putNextEntry(entry)

                FileInputStream(file).use { input ->
                    input.copyTo(zipOut, DEFAULT_BUFFER_SIZE)
                }

                zipOut.closeEntry()

                log("Zipped $entry from $path to ${outputFile.path}")
            }
        }

        // When sharing, the archive is not handed to ZipDownloadBlock; only its path is returned.
        if (shareToPackage == null)
            ac.uiThread(ZipDownloadBlock(Ref.ObjectRef<File>().also { it.element = outputFile }, this@OnDownload))

        return outputFile.path
    }

    /**
     * Finishes the downloaded file in the background.
     */
    fun execute(
        context: Context,
        path: String,
        url: String,
        requestId: String,
        userPrefs: SharedPreferences = userPreferences(),
        outputFiles: ArrayList<String>? = null,
        idFile: Long? = null
    ) {
        // The block is built from this download's settings and invoked with the async context as
        // its argument.
        context.doAsyncDefault {
            ExecuteDownloadBlock(
                userPrefs,
                requestId,
                outputFiles,
                this@OnDownload,
                path,
                idFile,
                url
            )(this)
        }
    }
}
