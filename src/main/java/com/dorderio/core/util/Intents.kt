/*
 * Top-level helpers that the file annotations merge with the sibling helper files into one
 * HelpersKt class for Java callers. They start services from pairs of extras, reach the
 * notification manager and take a Uri from an intent. cacheFrom resolves an intent's file with
 * fileFrom in the background, copies it to a target file and reports back on the main thread. The
 * file also holds the shared OkHttp client property and the parsers for document ids.
 */
@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread
import java.io.File

/**
 * A null context returns null and starts nothing.
 */
fun startServiceCompat(context: Context?, intent: Intent): ComponentName? = context?.startServiceSafely(intent)

/** Starts service [T] with [data] and the extras [params]. */
inline fun <reified T : Service> Context.startServiceCompat(data: Uri?, vararg params: Pair<String, Any?>): ComponentName? =
    startServiceSafely(AnkoInternals.createIntent(this, T::class.java, params).setData(data))

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
    startServiceSafely(AnkoInternals.createIntent(this, T::class.java, params))

fun getServicePendingIntent(context: Context, requestCode: Int, intent: Intent, foreground: Boolean): PendingIntent =
    context.pendingServiceIntent(requestCode, intent, foreground)

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

fun notificationManager(context: Context): NotificationManager = context.notificationManager

@JvmName("getIntentUriOf")
fun getIntentUri(intent: Intent?): Uri? = intent?.intentUri

/** A picker for one file of [mimeType] from the documents of any app. */
fun pickFile(mimeType: String): Intent = contentPickerIntent(mimeType, true)

/**
 * Copies the file an intent points at into [file] in the background, reporting the copied size
 * through [onProgress], then calls [onDone] on the main thread with the file (null on failure) and,
 * when the source was an external path the app cannot read, that path.
 */
fun <T : Activity> T.cacheFrom(
    data: Intent,
    file: File,
    deleteTempFiles: Boolean,
    onProgress: ((String) -> Unit)? = null,
    onDone: (File?, String?) -> Unit
) {
    // The activity is held weakly so the background task does not keep it alive, and onDone is
    // skipped once the activity has been collected.
    val activityRef = java.lang.ref.WeakReference(this)
    doAsyncDefault {
        val result = try {
            // The target's parent directory is passed, falling back to the target itself when it
            // has no parent.
            fileFrom(data, file.parentFile ?: file, deleteTempFiles, true, null, null, null, null)
        } catch (t: Throwable) {
            writeLog(Log.ERROR, null, t)
            // A failure becomes a pair of nulls, which flows on as no file and no inaccessible
            // path.
            null to null
        }
        val resolved = result.first?.let { source ->
            if (source.canRead()) {
                // When fileFrom already produced the target file itself, no copy is made.
                if (source != file) {
                    onProgress?.let { progress -> uiThread { progress(formatFileSize(source.length())) } }
                    // Overwrite is true, so an older copy at file is replaced.
                    source.copyTo(file, true)
                }
                file
            } else null
        }
        val inaccessiblePath = result.first?.takeIf { !it.canRead() }?.path
        // onDone runs only while the activity is still referenced.
        uiThread { if (activityRef.get() != null) onDone(resolved, inaccessiblePath) }
    }
}

private fun formatFileSize(bytes: Long): String = when {
    // From 1 MiB upward the size has one decimal in the default locale's format, so 1572864 bytes
    // gives "1.5 MB". From 1024 bytes whole kilobytes are shown by integer division, so 2047 bytes
    // gives "1 KB".
    bytes >= 1024L * 1024L -> String.format("%.1f MB", bytes / (1024f * 1024f))
    bytes >= 1024L -> "${bytes / 1024L} KB"
    else -> "$bytes B"
}

/** The OkHttp client core helpers download with; the app sets its configured client at start. */
var defaultHttpClient: okhttp3.OkHttpClient?
    get() = httpClient
    set(value) {
        httpClient = value
    }

/** The id of the document this Uri names ("image:42"), or its last segment when it is no document Uri. */
val Uri.documentId: String
    get() = try {
        // getDocumentId throws IllegalArgumentException for a Uri that is not a document Uri,
        // which triggers the fallback to the last path segment.
        android.provider.DocumentsContract.getDocumentId(this)
    } catch (e: IllegalArgumentException) {
        lastPathSegment ?: ""
    }

/** The type part of the document id: "image", "video", "audio", "document", ...; empty for none. */
val Uri.documentType: String
    /**
     * "image:42" gives "image", while an id without a colon gives an empty string.
     */
    @JvmName("getDocumentTypePart")
    get() = documentId.substringBefore(':', "")
