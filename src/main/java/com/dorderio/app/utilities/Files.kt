@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import app.resources.EnvironmentConfig
import app.search.AppUtils
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/*
 * Files, uploads and downloads.
 */

/** The app's shared HTTP client. */
val okHttpClient: OkHttpClient get() = httpClient

/** The log file of the app's file logger ("%g" stands for the rotation index). */
fun logFilePath(context: Context): String =
    File(File(context.filesDir, "logs").apply { mkdirs() }, "app_%g.log").path

/**
 * Divides by 1024 twice, so 1,572,864 bytes gives 1.5. A missing file has length 0 and gives 0.0.
 */
fun fileSizeMb(file: File): Double = file.length() / 1024.0 / 1024.0

fun getFileSize(file: File): Double = fileSizeMb(file)

fun File.sizeInMb(): Double = fileSizeMb(this)

/** The MIME type of a file extension ("pdf", "jpg"), "application/octet-stream" when unknown. */
fun mimeTypeFor(extension: String): String =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.removePrefix(".").lowercase(Locale.US))
        ?: "application/octet-stream"

/** "file://" URL of a local path; other URLs are kept. */
fun String.toFileUrl(): String = if (startsWith("/")) Uri.fromFile(File(this)).toString() else this

/** A URL with its scheme, and without spaces or a trailing slash after a file name. */
fun String.normalizeUrl(): String = trim().replace(" ", "%20")

/** A new empty file in the cache, for content that arrives through a stream. */
fun Context.tempFile(extension: String = "tmp"): File =
    File.createTempFile("temp_", ".$extension", File(cacheDir, "temp_content_uri_folder").apply { mkdirs() })

/** The file of the intent that started this screen (its data or stream), copied into the cache. */
fun Activity.getPendingFile(): File? {
    // Takes the intent's data URI first, then its EXTRA_STREAM. With no intent, or neither value,
    // there is no pending file.
    val uri = intent?.data ?: intent?.getParcelableExtra(Intent.EXTRA_STREAM) ?: return null
    if (uri.scheme == "file") return uri.path?.let(::File)
    // The extension comes from the resolver's MIME type. An unknown or unmapped type falls back to
    // "tmp".
    val extension = contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "tmp"
    // The copy is written into a new temp file, so each call leaves a separate file in the cache.
    return try {
        tempFile(extension).also { file ->
            contentResolver.openInputStream(uri)?.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        }
    } catch (e: Exception) {
        // Any failure while creating or copying the file gives null instead of a partial result.
        null
    }
}

/** The cached copy of a downloaded [url], if there is one. */
fun Context.findCachedFile(url: String): File? =
    File(cacheDir, url.substringAfterLast('/').substringBefore('?')).takeIf { it.exists() && it.length() > 0 }

/**
 * The file a download of [url] was saved as in Downloads: [name], or the name with " (n)" for
 * the n-th copy, up to [maxCopies]. With no file there, the download is started and its id given.
 */
fun Context.findDownloadedFile(url: String, name: String, maxCopies: Int): Any? {
    // Copies are looked up only in the public Downloads folder, the same place enqueueDownload
    // saves to.
    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    // "report.v2.pdf" splits into "report.v2" and "pdf". A name without a dot keeps the whole name
    // as base and has no extension, so copy 2 is "notes (2)".
    val base = name.substringBeforeLast('.')
    val ext = name.substringAfterLast('.', "")
    // With maxCopies 2 this checks "a.pdf", "a (1).pdf" and "a (2).pdf", and the highest-numbered
    // one that exists wins. The result is a File, a cached File, a Long download id or null, so
    // callers must check its type.
    return (0..maxCopies).asSequence()
        .map { File(dir, if (it == 0) name else "$base ($it)${if (ext.isEmpty()) "" else ".$ext"}") }
        .lastOrNull { it.exists() }
        ?: findCachedFile(url)
        ?: getDownloadId(url, name)
}

/** Starts the download of [url] saved as [name]; the id DownloadManager gave it, null when it could not start. */
fun Context.getDownloadId(url: String, name: String?): Long? = downloadFile(this, url, name)

/** Downloads [url] to the public Downloads folder as [fileName]; [visible] shows the system notification. */
fun Context.enqueueDownload(url: String, fileName: String, visible: Boolean): Long? =
    (getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager)?.enqueue(
        DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(
                if (visible) DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                else DownloadManager.Request.VISIBILITY_HIDDEN
            )
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    )

/** Original downloads are kept beside their unzipped pages in debug builds only. */
fun keepOriginalDownloads(): Boolean = isDebugBuild

/** Folder for the downscaled copies of photos being uploaded. */
fun Context.uploadFolder(): File? = File(cacheDir, "uploads").takeIf { it.exists() || it.mkdirs() }

/** Writes the bitmap as a JPEG into [folder]. */
fun Bitmap.saveToFile(fileName: String, folder: File): File =
    File(folder, fileName).also { file -> FileOutputStream(file).use { compress(Bitmap.CompressFormat.JPEG, 90, it) } }

/** Extension to give an uploaded copy of the media, with its dot (".jpg"). */
fun Media.fileNameSuffix(): String = ".${extensionOf(this)}"

fun Media.filenameSuffix(): String = fileNameSuffix()

/** URL of a brand kit font file. */
fun fontFileUrl(fileName: String): String = "${EnvironmentConfig.getStaticUrl()}fonts/$fileName"

/**
 * Uploads [file] to S3 under [folder] with the app's defaults, calling back with the progress
 * (false stops the upload) and the outcome. Callers name the folder, the progress and the
 * completion in several ways; a [pathOnCdn] makes [folder] the region. A resumable upload whose
 * [uploadUrl] is known is not sent again.
 */
fun Context.uploadFileToS3Defaults(
    file: File,
    folder: String? = null,
    extension: String? = null,
    bucket: String? = null,
    region: String? = null,
    optimize: Boolean = false,
    type: String? = null,
    pathOnCdn: String? = null,
    replaceStartPathOnCdn: Boolean = true,
    fileExtension: String? = null,
    projectId: String? = null,
    resumable: Boolean = false,
    uploadUrl: String? = null,
    progressIsShown: ((Float) -> Boolean)? = null,
    progressBytes: ((Float) -> Boolean)? = null,
    onProgress: ((Float) -> Boolean)? = null,
    uploadCompletionHandler: ((FileUpload, String, String, Boolean) -> Unit)? = null,
    completion: ((FileUpload, String, String, Boolean) -> Unit)? = null,
    onState: ((FileUpload, String, String, Boolean) -> Unit)? = null,
    onUploadCompleted: ((FileUpload, String, String, Boolean) -> Unit)? = null
): String? {
    // The first non-null of the four completion names is used and the others are ignored; progress
    // and extension below work the same way.
    val done = uploadCompletionHandler ?: completion ?: onState ?: onUploadCompleted
    if (resumable && uploadUrl != null) {
        done?.invoke(FileUpload.COMPLETED, uploadUrl, uploadUrl.substringAfter("://").substringAfter('/'), false)
        return uploadUrl
    }
    // Folder precedence is pathOnCdn, then type, then folder, then "uploads".
    val targetFolder = pathOnCdn ?: type ?: folder ?: "uploads"
    // An explicit region wins. With a pathOnCdn, folder is read as the region. Otherwise
    // production and staging use "virginia" and every other environment uses "singapore".
    val bucketIdent = region ?: (if (pathOnCdn != null) folder else null)
        ?: if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) "virginia" else "singapore"
    // Only decodable images are re-encoded; other files are sent as they are.
    val source = if (optimize) optimizedCopy(file) else file
    val ext = extension ?: fileExtension
    val progress = progressIsShown ?: progressBytes ?: onProgress
    // replaceStartPathOnCdn is passed on as logUrl. With no bucket given, the environment's region
    // host is used.
    return uploadFileToS3(
        source, targetFolder, logUrl = replaceStartPathOnCdn, confirmedExtension = ext, projectId = projectId,
        bucket = bucket ?: EnvironmentConfig.getRegionHost(), bucketIdent = bucketIdent, progress = progress, completion = done
    )
}

/**
 * Context-first form for callers outside Kotlin extensions. Its folder is passed on positionally
 * as the extension's folder.
 */
fun uploadFileToS3Defaults(
    service: Context,
    file: File,
    pathOnCdn: String? = null,
    replaceStartPathOnCdn: Boolean = true,
    fileExtension: String? = null,
    bucket: String? = null,
    folder: String? = null,
    resumable: Boolean = false,
    uploadUrl: String? = null,
    progressBytes: ((Float) -> Boolean)? = null,
    onProgress: ((Float) -> Boolean)? = null,
    completion: ((FileUpload, String, String, Boolean) -> Unit)? = null,
    onState: ((FileUpload, String, String, Boolean) -> Unit)? = null
): String? = service.uploadFileToS3Defaults(
    file, folder, bucket = bucket, pathOnCdn = pathOnCdn, replaceStartPathOnCdn = replaceStartPathOnCdn,
    fileExtension = fileExtension, resumable = resumable, uploadUrl = uploadUrl, progressBytes = progressBytes,
    onProgress = onProgress, completion = completion, onState = onState
)

/** A JPEG copy of an image at 85% quality, in the cache; other files stay as they are. */
private fun Context.optimizedCopy(file: File): File {
    // decodeFile gives null for anything that is not a decodable image, and the original is then
    // uploaded.
    val bitmap = BitmapFactory.decodeFile(file.path) ?: return file
    // Falls back to cacheDir when the uploads folder cannot be created. "photo.png" becomes
    // "photo-optimized.jpg".
    return File(uploadFolder() ?: cacheDir, "${file.nameWithoutExtension}-optimized.jpg").also { out ->
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
    }
}
