/*
 * Gathers the app's shared top-level helpers: JSON round-tripping through GSON for bundles and
 * intents, locale-aware number parsing with clamping, background work with fallbacks, resolving an
 * intent's URI to a local File, and notification, service and intent helpers. It also holds text
 * watchers and accent-color ("whitelabel") restyling of views. fileFrom runs its resolution
 * through doAsyncDefault and returns results on the UI thread with uiThread. The whitelabel
 * functions compare a view's colors with the theme's default accent and recolor only when the
 * configured accent differs from it. Shared state is limited to the top-level httpClient, the
 * lazily cached regexes, cellBuffer and the two tint state arrays.
 */
@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import app.search.CallbackTextWatcher
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.RadioButton
import com.dorderio.core.view.Switch
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.color.MaterialColors
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import common.*
import helpers.GSON
import ui.UiUtils
import base.accentColor
import util.decimalFormatSymbols
import app.util.ThemeUtils
import app.util.ThemeUtils.getDefaultAccentColor
import app.util.ThemeUtils.backgroundColor
import app.util.ThemeUtils.tempDir
import app.search.ToolbarScrollListener
import logging.logWarning
import helpers.findActivity
import support.getViewSurfaceColor
import com.dorderio.app.utilities.hideKeyboard
import helpers.logInfo as info
import app.util.ThemeUtils.isAndroidNougatOrLater
import ui.isDarkTheme
import util.report
import logging.reportError
import base.stringResource
import util.warn
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.DecimalFormatSymbols
import java.util.Locale
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync as ankoDoAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared client for the HTTP branch of fileFrom; while it is null that branch is skipped and http
 * URLs go through the content copy like any other URI.
 */
var httpClient: OkHttpClient? = null

/** Lazily created pattern for [parseLocalizedInteger] */
var integerRegex: Regex? = null

/** Lazily created pattern for [parseDoubleLocalized] */
var decimalRegex: Regex? = null

/**
 * A single 81-element (9 by 9) IntArray; as a top-level val it is one instance for the whole
 * process, so every caller sees the same contents.
 */
val cellBuffer = IntArray(9*9)

/**
 * ColorStateList picks the first row whose states all match. This order must stay aligned with the
 * four colors built in applyWhitelabelCheckMark and applyWhitelabelTint, which index these rows 0
 * to 3.
 */
val tintStates = arrayOf(
    intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // enabled, checked
    intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked), // enabled, unchecked
    intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked), // disabled, checked
    intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked) // disabled, unchecked
)

/**
 * The empty second row matches every state, so it must stay last: an enabled, checked view gets
 * the first color and anything else the second, as used for the ripple in applyWhitelabelTint.
 */
val checkedTintStates = arrayOf(
    intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked), // enabled, checked
    intArrayOf() // everything else
)

/**
 * Tints the image white or black for contrast with its background, but only when the drawable is a
 * bitmap with alpha; opaque bitmaps and other drawables are left untouched.
 */
fun ImageView.setContrastColor() {
    val tag = tag
    val d = (drawable as? BitmapDrawable)?.bitmap

    if (d?.hasAlpha() == true) {
        val background = background
        // A zero color, or a background that is neither a ShapeDrawable nor a ColorDrawable,
        // counts as missing and falls back to getViewSurfaceColor().
        val backgroundColor = when (background) {
            is ShapeDrawable -> background.paint.color
            is ColorDrawable -> background.color
            else -> null
        }?.takeIf { it != 0 } ?: getViewSurfaceColor()

        // A dark background means a white tint. The choice is made here on the calling thread, so
        // the async block only maps it to a color and posts it back.
        val whiteDominant = isDarkColor(backgroundColor)
        // The weak reference lets a detached view be collected while the async work is pending.
        val whiteDominantRef = WeakReference(this)
        d.doAsyncDefault {
            val outColor = if (whiteDominant) Color.WHITE else Color.BLACK

            uiThread {
                // Applied only if the view still exists and its tag equals the one read at the
                // start, so a view rebound to other content in the meantime keeps its color.
                whiteDominantRef.get()?.takeIf { it.tag == tag }?.setColorFilter(outColor)
            }
        }
    }
}

/** Parse an integer if possible, ignoring any minus signs. */
fun String.parseInteger() =
    replace("-", "").parseLocalizedInteger()

/**
 * Maps the locale's minus sign to '-', strips everything except digits and '-', turns an empty or
 * bare "-" result into null, then parses through BigDecimal. Example: "1,234 pcs" becomes "1234"
 * and then 1234; "abc" becomes "" and then null. The regex is compiled on first use and cached in
 * integerRegex.
 */
fun String.parseLocalizedInteger() =
    replace(decimalFormatSymbols().getMinusSignSafely(), '-')
        .replace(integerRegex ?: Regex("[^\\-\\d]+").also { integerRegex = it }, "")
        .takeIf { it.isNotEmpty() && it != "-" }
        ?.toBigDecimal()
        ?.toInt()

//<editor-fold desc="Deletion">
/**
 * Deletes this file recursively if it lies in a temp content URI folder, then tries to delete its parent folder.
 *
 * @param inFilePrefix If given, the parent path must also contain this for the file to be deleted.
 */
fun File.deleteTempFile(inFilePrefix: String?) {
    // Files outside a temp content folder are left alone, so only copies made into such a folder
    // are removed.
    if (isTempContentFile(inFilePrefix)) {
        deleteRecursively()
        // File.delete on a directory only succeeds when it is empty, so the parent, such as a
        // numbered subfolder made by fileFrom, disappears only once its last file is gone.
        if (parentFile?.isDirectory == true) {
            try {
                parentFile?.delete()
            } catch (t: Throwable) {
                report(t, 3)
            }
        }
    }
}

/**
 * This is a substring test on the whole parent path: any ancestor named temp_content_uri_folder
 * qualifies. inFilePrefix, when given, must also appear somewhere in that path.
 */
fun File.isTempContentFile(inFilePrefix: String?): Boolean {
    val parent = parent

    if (parent != null && parent.contains("temp_content_uri_folder")) {
        if (inFilePrefix == null || parent.contains(inFilePrefix))
            return true
    }

    return false
}
//</editor-fold>

//<editor-fold desc="JSON serialization">
fun <T> T.toJson(typeToken: TypeToken<T>): String =
    GSON.toJson(this, typeToken.type)

/**
 * Gson serializes by the value's runtime class here; use toJson with a TypeToken when generic type
 * arguments must be kept.
 */
fun Any.toJsonString(): String =
    GSON.toJson(this)

/**
 * @return null upon failure to deserialize.
 */
fun <T> String.fromJsonSafely(tokenType: TypeToken<T>, errorPrefix: String = ""): T? = with(tokenType.type) {
    // Every failure returns null after reporting, so callers cannot tell bad JSON from a JSON
    // null. A syntax error mentioning a duplicate key gets one repair attempt instead.
    try {
        GSON.fromJson<T>(this@fromJsonSafely, this)
    } catch (e: JsonSyntaxException) {
        val duplicateKeyError = "duplicate key"

        if (e.message?.contains(duplicateKeyError) == true) {
            logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", e))

            // Repair: the text is parsed untyped as Any, written back out and parsed again into
            // the requested type. If either step fails, the nested calls report and return null
            // themselves, with no error prefix.
            this@fromJsonSafely.fromJsonSafely(object : TypeToken<Any>() {})?.toJsonString()?.fromJsonSafely(tokenType)
        } else {
            // Inside the with block, this is the target Type, so the message reads errorPrefix,
            // then the type, then the JSON text.
            reportError(Exception("$errorPrefix$this cannot be deserialized from ${this@fromJsonSafely}", e))

            null
        }
    } catch (t: Throwable) {
        // Any other Throwable is reported the same way, with no retry.
        reportError(Exception("$errorPrefix$this cannot be deserialized from ${this@fromJsonSafely}", t))

        null
    }
}

/** The plain forms of fromJsonSafely and toJsonString, with the JSON or value as an argument. */
@JvmName("fromJsonSafelyOf")
fun <T> fromJsonSafely(json: String?, tokenType: TypeToken<T>, errorPrefix: String = ""): T? =
    json?.fromJsonSafely(tokenType, errorPrefix)

@JvmName("toJsonStringOf")
fun toJsonString(value: Any): String = value.toJsonString()

/** The reified forms of the three above, for a type known at the call. */
inline fun <reified T> String.fromJsonSafely(errorPrefix: String = ""): T? =
    fromJsonSafely(object : TypeToken<T>() {}, errorPrefix)

/**
 * The anonymous TypeToken subclass captures the full reified type, generics included, e.g.
 * List<String>.
 */
inline fun <reified T> Intent.getIntentExtra(key: String?): T? =
    getIntentExtra(key, object : TypeToken<T>() {})

inline fun <reified T> Bundle.getFromBundle(key: String?): T? =
    getFromBundle(key, object : TypeToken<T>() {})

fun <T> Intent.getIntentExtra(key: String?, tokenType: TypeToken<T>): T? =
    extras?.getFromBundle(key, tokenType)

/**
 * The value must have been stored as a JSON string, as putAsJson and putJson do. A missing key or
 * a non-string value gives null, and parse errors are reported with the prefix "Extra ".
 */
fun <T> Bundle.getFromBundle(key: String?, tokenType: TypeToken<T>): T? =
    getString(key)?.fromJsonSafely(tokenType, "Extra ")

/**
 * Pairs with getFromBundle. It serializes by runtime class, so use putJson when the reader needs
 * generic arguments preserved.
 */
fun Bundle.putAsJson(key: String?, value: Any) =
    putString(key, value.toJsonString())

fun <T> Bundle.putJson(key: String?, value: T, tokenType: TypeToken<T>) =
    putString(key, value.toJson(tokenType))
//</editor-fold>

fun View.setFocusableState(focusable: Boolean) {
    // Both flags move together, so the view is focusable either in both modes or in neither, touch
    // mode included.
    isFocusable = focusable
    isFocusableInTouchMode = focusable

    if (!focusable)
        clearFocus()
}

/**
 * Any exception from dismiss is reported at level 3 instead of reaching the caller.
 */
fun DialogInterface.dismissSafely() {
    try {
        dismiss()
    } catch (t: Throwable) {
        report(t, 3)
    }
}

/**
 * Returns null once the dialog is shown, otherwise the exception show threw, after reporting it,
 * so callers can react to a failed show.
 */
fun Dialog.showSafely(): Throwable? = try {
    show()
    null
} catch (t: Throwable) {
    report(t, 3)
    t
}

/**
 * On Nougat and later the heading is set as subtext; on earlier versions it is set as the content
 * title.
 */
fun NotificationCompat.Builder.setNotificationHeading(heading: String): NotificationCompat.Builder =
    if (isAndroidNougatOrLater())
        setSubText(heading)!!
    else
        setContentTitle(heading)!!

fun NotificationCompat.Builder.addActionRes(icon: Int, titleRes: Int, intent: PendingIntent): NotificationCompat.Builder =
    addAction(icon, stringResource(titleRes), intent)!!

/**
 * Runs [task] in the background, falling back to a plain thread and then to delayed retries if it does not start.
 */
fun <T> T.doAsync(
    exceptionLogLevel: Int = 6,
    attempt: Int = 1,
    task: AnkoAsyncContext<T>.() -> Unit
) {
    // The context holds the receiver only weakly, so the fallbacks below stop once the receiver
    // has been collected.
    val context = AnkoAsyncContext(WeakReference(this))

    // Shared by the Anko task, the fallback Thread and the delayed check. The first path that
    // finds it false sets it and runs task; a later one only warns or skips.
    var isExecuted = false

    // Anko's error handler reports exceptions thrown by task at exceptionLogLevel.
    ankoDoAsync({
        report(it, exceptionLogLevel)
    }) {
        if (!isExecuted) {
            isExecuted = true

            // Logged only on retries, to record that an earlier attempt never started.
            if (attempt > 1)
                warn("doAsync failed to execute on attempt ${attempt - 1}, but attempt $attempt was successful!")

            task()
        } else
            warn("doAsync task tried to execute on attempt $attempt after 100ms delay")
    }

    // After 100 ms, if the Anko task has not started and the receiver is still alive, task is
    // started on a plain Thread instead.
    runDelayed(100L) {
        if (!isExecuted && context.weakRef.get() != null) {
            val e2 = try {
                warn("doAsync failed to execute on attempt $attempt, falling back to Thread")

                Thread {
                    try {
                        if (!isExecuted) {
                            isExecuted = true
                            context.task()
                        }
                    } catch (t: Throwable) {
                        // Exceptions from task on the fallback thread are reported at the caller's
                        // level, as on the Anko path.
                        report(t, exceptionLogLevel)
                    }
                }.start()
                null
            } catch (t: Throwable) {
                report(t, 6)

                t
            }

            if (e2 != null) {
                if (attempt < 5) {
                    // About 950 to 1050 ms: a random offset between -50 and 50 is added to 1000
                    // and truncated to a Long.
                    val fallbackDelay = ((Math.random() - 0.5) * 100).toLong() + 1000L
                    // The delay grows with the square of the attempt: about 1 s after attempt 1, 4
                    // s after 2, 9 s after 3 and 16 s after 4. Attempt 5 gives up instead.
                    val threadCreationFailureDelay = fallbackDelay * attempt * attempt
                    logWarning(
                        Exception(
                            "doAsync failed to execute on attempt $attempt, and Thread creation/start failed," +
                                    " falling back to retrying in $threadCreationFailureDelay ms",
                            e2
                        )
                    )

                    runDelayed(threadCreationFailureDelay) {
                        // Re-enters doAsync with attempt + 1, unless the receiver has been
                        // collected by then.
                        context.weakRef.get()?.doAsync(exceptionLogLevel, attempt + 1, task)
                    }
                } else {
                    reportError(
                        Exception(
                            "doAsync failed to execute on attempt $attempt, and Thread creation/start failed," +
                                    " giving up",
                            e2
                        )
                    )
                }
            }
        }
    }
}

/** [doAsyncDefault] for [receiver], as Java-style callers write it. */
@JvmName("doAsyncDefaultFor")
fun <T> doAsyncDefault(receiver: T, task: AnkoAsyncContext<T>.() -> Unit) = receiver.doAsyncDefault(task)

/**
 * Starts at attempt 1 and reports task exceptions at level 6.
 */
fun <T> T.doAsyncDefault(task: AnkoAsyncContext<T>.() -> Unit) =
    doAsync(6, 1, task)

@JvmName("setVisibilityAnimatedOf")
fun setVisibilityAnimated(visibility: Int, view: View) = view.setVisibilityAnimated(visibility)

/**
 * With no Config.viewVisibilityListener the visibility is set directly. Otherwise the listener is
 * told only about real changes and only whether the view becomes VISIBLE, so INVISIBLE and GONE
 * both arrive as false and the listener decides how to hide.
 */
fun View.setVisibilityAnimated(visibility: Int) {
    val listener = Config.viewVisibilityListener

    if (listener == null)
        this.visibility = visibility
    else if (this.visibility != visibility)
        listener.onViewVisibilityChanged(this, visibility == View.VISIBLE)
}

//<editor-fold desc="Uri / File resolution">
/**
 * @return The resolved [File] and, if it was found through the media store, its name.
 */
fun <T : Context> AnkoAsyncContext<T>.fileFrom(
    intent: Intent,
    tempContentUriFolder: File,
    deleteTemFiles: Boolean,
    forceOverWrite: Boolean,
    onDocumentNameFound: ((T, name: String) -> Unit)?,
    onExtensionFound: ((T, extension: String) -> Unit)?,
    mediaFolder: File?,
    onHeavyProcessing: ((T, call: Call) -> Unit)?
): Pair<File?, String?> {
    // The URI comes from the intent's data or, failing that, EXTRA_STREAM; with neither, the
    // result is (null, null).
    val uri = intent.intentUri ?: return null to null

    var mediaName: String? = null

    // Read once into a local, so the null check and the later call use the same client even if the
    // shared property changes.
    val httpClient = httpClient

    // First branch, HTTP download: taken only when the caller passes onHeavyProcessing, the URI is
    // an http URL and a client is configured. Any failure is reported and falls through to the
    // content copy at the end.
    if (onHeavyProcessing != null && UiUtils.isHttpUrl(uri.toString()) && httpClient != null) {
        // The extension is the URL text after its last dot, upper-cased and posted to the UI
        // thread; a URL with no dot sends nothing.
        onExtensionFound?.let { onExtensionFound ->
            uri.toString().substringAfterLast('.', "")
                .nullIfEmpty()
                ?.toUpperUs()
                ?.let { extension ->
                    uiThread { onExtensionFound(it, extension) }
                }
        }

        // The call is created before the cache check, so the same Call can be handed to
        // onHeavyProcessing before it executes.
        val c = httpClient.newCall(
            Request.Builder()
                .url(uri.toString())
                .build()
        )

        try {
            val folderRoot = mediaFolder ?: tempDir

            val uriPath = if (mediaFolder != null) UiUtils.withoutScheme(uri.toString()) else uri.toString()

            val folder = File(
                folderRoot, uriPath.substringBeforeLast('/', uriPath)
                    .replace(File.separatorChar, '_')
                    .replace(File.pathSeparatorChar, '_')
            ).apply {
                mkdirs()
            }

            val uriString = uri.toString()

            val targetFile = File(folder, uriString.substringAfterLast('/', uriString)
                .replace(File.separatorChar, '_')
                .replace(File.pathSeparatorChar, '_')
            )

            // An existing target file is reused without any request, so a file downloaded once
            // serves later calls; onHeavyProcessing is notified only when a real download follows.
            if (!targetFile.exists()) {
                uiThread { onHeavyProcessing(it, c) }

                // execute blocks, which is why this runs on the background context. A response
                // outside 2xx becomes an IOException.
                c.execute().use { response ->
                    if (!response.isSuccessful)
                        throw IOException("HTTP ${response.code} for $uri")

                    response.body!!.source().inputStream().use { input ->
                        try {
                            FileOutputStream(targetFile).use { output ->
                                input.copyTo(output)
                            }
                        } catch (e: Throwable) {
                            // A failed copy deletes the partial file; otherwise the exists check
                            // above would later reuse a truncated download.
                            targetFile.delete()
                            throw e
                        }
                    }
                }
            }

            return targetFile to null
        } catch (e: Throwable) {
            report(e, 5)
        }
    } else if (!deleteTemFiles) {
        // Second branch, media store: skipped when deleteTemFiles is set, so such callers go
        // straight to the copy.
        try {
            val ctx = weakRef.get()

            if (ctx != null) {
                // resolveMediaFile supplies a path; an empty path means there is no direct file to
                // return.
                val mediaInfo = MediaProvider.resolveMediaFile(uri, ctx).first
                val mediaPath = mediaInfo.path
                val file = if (mediaPath.isNotEmpty()) File(mediaPath) else null
                // The display name is queried separately. A failing query leaves mediaName null,
                // and the extension then comes from the path.
                mediaName = try {
                    ctx.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                } catch (t: Throwable) {
                    null
                }

                if (file != null && file.exists()) {
                    onExtensionFound?.let { onExtensionFound ->
                        (mediaName ?: mediaPath).substringAfterLast('.', "")
                            .nullIfEmpty()
                            ?.toUpperUs()
                            ?.let { extension ->
                                uiThread { onExtensionFound(it, extension) }
                            }
                    }

                    // This branch and the final copy return mediaName; the HTTP branch returns
                    // null as the name.
                    return file to mediaName
                }

                // A wrong or missing path falls through to copying the content.
                warn("Wrong file path or does not exist: $mediaPath")
            }
        } catch (e: Throwable) {
            report(e, 5)
        }
    }

    // Third branch, copy: reached whenever the earlier branches did not return.
    try {
        tempContentUriFolder.mkdirs()

        // A collected context ends resolution with (null, null).
        val ctx = weakRef.get() ?: return null to null
        val document = DocumentFile.fromSingleUri(ctx, uri)

        // The name comes from DocumentFile, else from the document path or URI text after the last
        // separator; for a document ID primary:Download/a.pdf that is a.pdf. With no name, the
        // result is (null, null).
        val originalName =
            document?.name
                ?: weakRef.get()?.let { context ->
                    val path = if (DocumentsContract.isDocumentUri(context, uri))
                        uri.getDocumentPath()
                    else
                        uri.toString()

                    path.substringAfterLast(File.separatorChar, path)
                } ?: return null to null

        onDocumentNameFound?.let { onDocumentNameFound ->
            uiThread { onDocumentNameFound(it, originalName) }
        }

        onExtensionFound?.let { onExtensionFound ->
            originalName.substringAfterLast('.', "")
                .nullIfEmpty()
                ?.toUpperUs()
                ?.let { extension ->
                    uiThread { onExtensionFound(it, extension) }
                }
        }

        // childFile rejects names that resolve outside the folder; for example ".." throws an
        // IOException, which is reported below as an open failure.
        var outputFile = tempContentUriFolder.childFile(originalName)

        var counter = 0

        // A null stream from the resolver ends with (null, null) through the elvis after use.
        weakRef.get()?.contentResolver
            ?.openInputStream(uri)
            ?.use { inputStream ->
                val fileSize = document?.length() ?: inputStream.available().toLong()

                // Unless overwriting is forced, an existing file is kept only with the same length
                // and, with a DocumentFile, the same lastModified. Otherwise the next numbered
                // subfolder is tried: a.pdf, then 1/a.pdf, then 2/a.pdf. Without a DocumentFile,
                // any existing file counts as different.
                while (!forceOverWrite && outputFile.exists() && (outputFile.length() != fileSize || !(document != null && outputFile.lastModified() == document.lastModified()))) {
                    counter++

                    outputFile = File(tempContentUriFolder, "$counter")
                        .apply { mkdirs() }
                        .let { it.childFile(originalName) }
                }

                // copyStreamToFile skips the write when the chosen file already matches, so a
                // matching file found by the loop is reused as it is.
                copyStreamToFile(inputStream, outputFile, uri, document, fileSize)
            } ?: return null to null

        return outputFile to mediaName
    } catch (t: Throwable) {
        // Also reached by childFile's IOException and by any copy failure.
        reportError(Exception("Unable to open file $uri, intent $intent", t))
    }

    return null to null
}

fun Context.fileFrom(
    intent: Intent,
    tempContentUriFolder: File = File(appCacheFolder, "temp_content_uri_folder"),
    deleteTemFiles: Boolean = false,
    forceOverWrite: Boolean = false,
    onDocumentNameFound: ((Context, name: String) -> Unit)? = null,
    onExtensionFound: ((Context, extension: String) -> Unit)? = null,
    mediaFolder: File? = null,
    onHeavyProcessing: ((Context, call: Call) -> Unit)? = null,
    callback: (Context, File?, String?) -> Unit
) {
    // Created here to keep the caller's stack trace for reports from the background task
    val callerStackTrace = Exception()

    // Resolution runs on a background context holding this Context weakly. Exceptions become
    // (null, null), so callback still runs on the UI thread, and Anko's uiThread skips it if the
    // Context has been collected.
    doAsyncDefault {
        val (file, name) = try {
            fileFrom(intent, tempContentUriFolder, deleteTemFiles, forceOverWrite, onDocumentNameFound, onExtensionFound, mediaFolder, onHeavyProcessing)
        } catch (t: Throwable) {
            // initCause attaches the background failure to the exception created on the caller's
            // thread. Each call builds a new one, since initCause can be set only once.
            reportError(callerStackTrace.initCause(t))
            null to null
        }

        uiThread { callback(it, file, name) }
    }
}

fun Fragment.fileFrom(
    intent: Intent,
    tempContentUriFolder: File = File(appCacheFolder, "temp_content_uri_folder"),
    deleteTemFiles: Boolean = false,
    forceOverWrite: Boolean = false,
    onDocumentNameFound: ((Context, name: String) -> Unit)? = null,
    onExtensionFound: ((Context, extension: String) -> Unit)? = null,
    mediaFolder: File? = null,
    onHeavyProcessing: ((Context, call: Call) -> Unit)? = null,
    callback: (Fragment, File?, String?) -> Unit
) {
    // Created here to keep the caller's stack trace for reports from the background task
    val callerStackTrace = Exception()

    doAsyncDefault {
        // The host activity serves as the Context. If the fragment has been collected or is
        // detached, this returns without ever calling callback.
        val context: Context = weakRef.get()?.activity ?: return@doAsyncDefault

        val (file, name) = try {
            // A second async context wraps the activity, so fileFrom's callbacks receive a Context
            // while this block's weakRef stays on the fragment.
            AnkoAsyncContext(WeakReference(context)).fileFrom(intent, tempContentUriFolder, deleteTemFiles, forceOverWrite, onDocumentNameFound, onExtensionFound, mediaFolder, onHeavyProcessing)
        } catch (t: Throwable) {
            reportError(callerStackTrace.initCause(t))
            null to null
        }

        uiThread {
            // Checked again on the UI thread, because the fragment may have been removed while the
            // file was being resolved.
            if (it.isAdded)
                callback(it, file, name)
        }
    }
}

/** Resolves [name] as a direct child of this folder, replacing path separators in it. */
@Throws(IOException::class)
private fun File.childFile(name: String): File {
    // Only separators are replaced, so "." and ".." survive. Their canonical parent is not this
    // folder, which makes the check below throw.
    val file = File(this, name.replace(File.separatorChar, '_'))

    if (file.canonicalFile.parentFile != canonicalFile)
        throw IOException("Invalid file name $name")

    return file
}

@Throws(IOException::class)
fun Activity.copyUriToFile(uri: Uri, file: File, documentFile: DocumentFile?) {
    // A null stream copies nothing and raises no error.
    contentResolver.openInputStream(uri)?.use { input ->
        copyStreamToFile(input, file, uri, documentFile, documentFile?.length() ?: input.available().toLong())
    }
}

@Throws(IOException::class)
fun copyStreamToFile(
    input: InputStream,
    file: File,
    uri: Uri,
    documentFile: DocumentFile?,
    fileSize: Long
) {
    // The write is skipped only with a DocumentFile whose lastModified equals the file's, plus a
    // matching length; without a DocumentFile, the file is always rewritten.
    if (file.exists() && file.length() == fileSize && documentFile != null && file.lastModified() == documentFile.lastModified()) {
        info("Skipped copying $uri to ${file.path}, same file already exists")
    } else {
        // Deleting and recreating the file drops any previous content before writing.
        file.apply {
            delete()
            createNewFile()
        }.outputStream().use { output ->
            input.copyTo(output, DEFAULT_BUFFER_SIZE)
        }

        // Preserve the lastModified timestamp so previous files may be compared
        if (documentFile != null && documentFile.lastModified() > 0)
            file.setLastModified(documentFile.lastModified())

        info("Copied $uri to ${file.path}")
    }
}

/**
 * Takes the document ID after its first ':' when that colon lies past index 1, e.g.
 * primary:Download/a.pdf gives Download/a.pdf. Otherwise it takes the text after an encoded %3A,
 * or the whole ID if there is none.
 */
fun Uri.getDocumentPath() =
    try {
        val split = DocumentsContract.getDocumentId(this).let { wholePath ->
            val indexOfPathStart = wholePath.indexOf(':')

            if (indexOfPathStart > 1)
                wholePath.substring(indexOfPathStart + 1)
            else
                wholePath.substringAfter("%3A")
        }
        split
    } catch (e: Throwable) {
        reportError(e)
        val split = this.toString().let { wholePath ->
            when {
                wholePath.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())   -> wholePath.removePrefix(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()).removePrefix(File.separator).removeSuffix(File.separator)
                wholePath.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())    -> wholePath.removePrefix(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()).removePrefix(File.separator).removeSuffix(File.separator)
                wholePath.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())    -> wholePath.removePrefix(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()).removePrefix(File.separator).removeSuffix(File.separator)
                else                                                                            -> this.path ?: return this.toString()
            }
        }
        split
    }

/**
 * Same split as getDocumentPath but keeps the part before the colon, e.g. primary for
 * primary:Download/a.pdf. The fallback names the media kind instead.
 */
fun Uri.getDocumentType() =
    try {
        val split = DocumentsContract.getDocumentId(this).let { wholePath ->
            val indexOfPathStart = wholePath.indexOf(':')

            if (indexOfPathStart > 1)
                wholePath.substring(0, indexOfPathStart)
            else
                wholePath.substringBefore("%3A")
        }
        split
    } catch (e: Throwable) {
        reportError(e)
        val split = this.toString().let { wholePath ->
            when {
                wholePath.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())   -> "image"
                wholePath.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())    -> "video"
                wholePath.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())    -> "audio"
                else                                                                            -> this.path ?: return this.toString()
            }
        }
        split
    }

/**
 * data takes precedence over EXTRA_STREAM, which is where ACTION_SEND puts a shared file.
 */
val Intent.intentUri: Uri?
    get() = data ?: getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

/**
 * OPEN_DOCUMENT is used only from SDK 30 and only when a document is wanted; everything else uses
 * GET_CONTENT.
 */
fun contentPickerIntent(mimeType: String, isDocument: Boolean): Intent =
    Intent(
        if (isDocument && Build.VERSION.SDK_INT > 29) "android.intent.action.OPEN_DOCUMENT"
        else "android.intent.action.GET_CONTENT"
    ).setType(mimeType)
//</editor-fold>

//<editor-fold desc="Intents">
fun pendingIntentFlags(): Int =
    if (Build.VERSION.SDK_INT > 30) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    else PendingIntent.FLAG_UPDATE_CURRENT

/**
 * Foreground service PendingIntents need SDK 26; below that, or when not foreground, a regular
 * service PendingIntent is built. The flags add FLAG_IMMUTABLE only above SDK 30.
 */
fun Context.pendingServiceIntent(requestCode: Int, intent: Intent, foreground: Boolean): PendingIntent =
    if (foreground && Build.VERSION.SDK_INT >= 26)
        PendingIntent.getForegroundService(this, requestCode, intent, pendingIntentFlags())
    else
        PendingIntent.getService(this, requestCode, intent, pendingIntentFlags())

/**
 * From SDK 26 every start goes through startForegroundService, so the started service must call
 * startForeground promptly. Any failure, such as a background start restriction, is reported and
 * gives null.
 */
fun Context.startServiceSafely(intent: Intent): ComponentName? =
    try {
        if (Build.VERSION.SDK_INT < 26) startService(intent) else startForegroundService(intent)
    } catch (t: Throwable) {
        reportError(t)
        null
    }

/**
 * The last ScreenFragment in the manager's list, or the last one matching predicate. A null
 * manager, no fragments or no match all give null.
 */
fun FragmentManager?.getLastScreen(predicate: ((ScreenFragment) -> Boolean)?): ScreenFragment? {
    val screens = this?.fragments?.asSequence()?.filterIsInstance<ScreenFragment>() ?: return null

    return if (predicate != null) screens.lastOrNull(predicate) else screens.lastOrNull()
}

/**
 * Builds a space-separated summary of the fields that are set, always in the same order, from
 * action through extras to selector. Callers start with depth 0.
 */
fun Intent.describeIntent(currentRecursionDepth: Int): String {
    var first = true

    val sb = StringBuilder()

    // Puts a space before every part except the first.
    fun separate() {
        if (!first)
            sb.append(' ')
        first = false
    }

    if (action != null) {
        separate()
        sb.append("act=")
        sb.append(action)
    }

    if (categories != null) {
        separate()
        sb.append("cat=[")
        categories.joinTo(sb, ",")
        sb.append("]")
    }

    if (data != null) {
        separate()
        sb.append("dat=")
        sb.append(data)
    }

    if (type != null) {
        separate()
        sb.append("typ=")
        sb.append(type)
    }

    // Intent.identifier exists only from API 29 (Q).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && identifier != null) {
        separate()
        sb.append("id=")
        sb.append(identifier)
    }

    if (flags != 0) {
        separate()
        sb.append("flg=0x")
        sb.append(Integer.toHexString(flags))
    }

    if (`package` != null) {
        separate()
        sb.append("pkg=")
        sb.append(`package`)
    }

    if (component != null) {
        separate()
        sb.append("cmp=")
        sb.append(component!!.flattenToShortString())
    }

    if (sourceBounds != null) {
        separate()
        sb.append("bnds=")
        sb.append(sourceBounds!!.toShortString())
    }

    if (clipData != null) {
        separate()
        sb.append("clip={")
        sb.append(clipData)
        sb.append('}')
    }

    if (extras != null) {
        separate()
        sb.append(extras)
    }

    if (selector != null) {
        separate()
        sb.append("sel={")
        // The selector is expanded the same way down to depth 10, after which its toString is
        // used, so a selector chain cannot recurse without limit.
        sb.append(
            if (currentRecursionDepth < 10)
                selector!!.describeIntent(currentRecursionDepth + 1)
            else
                selector.toString()
        )
        sb.append("}")
    }

    return sb.toString()
}
//</editor-fold>

fun <T> Collection<T>.union(other: Collection<T>): Set<T> {
	// The result holds the elements found in exactly one of the two collections: all elements of
	// both, minus the shared ones. Example: [1, 2] and [2, 3] give {1, 3}.
	val set = toMutableSet()
	other.toCollection(set)
	return set - intersect(other)
}

//<editor-fold desc="Localized number text locale formatting">
fun DecimalFormatSymbols.getMinusSignSafely() = try {
	// Any exception while reading the symbol is logged as a warning, and '-' is used instead.
	minusSign
} catch (t: Throwable) {
	logWarning(t)
	'-'
}

fun DecimalFormatSymbols.getPercentSafely() = try {
	// Same fallback pattern, with '%' as the default.
	percent
} catch (t: Throwable) {
	logWarning(t)
	'%'
}

/**
 * Maps the locale's minus sign to '-' and its decimal separator to '.', then strips other
 * characters such as grouping separators. In a US locale "1,234.5" gives "1234.5" and 1234.5; an
 * empty or bare "-" result gives null.
 */
fun String.parseDoubleLocalized() =
	replace(decimalFormatSymbols().getMinusSignSafely(), '-')
		.replace(decimalFormatSymbols().decimalSeparator, '.')
		.replace(decimalRegex ?: Regex("[^\\-\\d\\\\.]+").also { decimalRegex = it }, "")
		.takeIf { it.isNotEmpty() && it != "-" }
		?.let {
			try {
				// Text like "1.2.3" passes the filter but fails BigDecimal parsing; the error is
				// logged at debug level and the result is null.
				it.toBigDecimal().toDouble()
			} catch (t: Throwable) {
				writeLog(android.util.Log.DEBUG, null, t)
				null
			}
		}

fun String.parseDoubleInRange(min: Int, max: Int, allowNegative: Boolean): Double? {
	// When negatives are not allowed, '-' is removed first, so "-5" reads as 5.
	var number = if (allowNegative) parseDoubleLocalized() else replace("-", "").parseDoubleLocalized()

	// Out-of-range values are clamped, not rejected: with 0..100, 150 gives 100.0, and -3
	// (negatives allowed) gives 0.0.
	if (number != null && !(min <= number && number <= max))
		number = if (number < min) min.toDouble() else max.toDouble()

	return number
}

fun String.parseIntegerInRange(min: Int, max: Int, allowNegative: Boolean): Int? {
	var number = if (allowNegative) parseLocalizedInteger() else parseInteger()

	// The same clamp for integers: with 1..12, 0 gives 1 and 99 gives 12. Unparseable text stays
	// null.
	if (number != null && number !in min..max)
		number = if (number < min) min else max

	return number
}

/**
 * Range 0..max with minus signs dropped, so "-7" with max 5 reads as 7 and is clamped to 5.
 */
fun String.parseIntegerUpTo(max: Int) =
	parseIntegerInRange(0, max, false)

/**
 * Removes minus signs and makes sure that only the first decimal separator remains, using the locale's separator.
 */
fun String.toLocalizedDecimal(): String {
	// Removes '-' and the locale minus sign, and turns every '.' into the locale's separator.
	val decimalSeparator = decimalFormatSymbols().decimalSeparator

	var decimalNum = replace("-", "")
		.replace(decimalFormatSymbols().getMinusSignSafely().toString(), "")
		.replace(".", decimalSeparator.toString())

	// With more than one separator, all are removed and one is put back at the first one's
	// position. In a ',' locale, "-1.2.3" becomes "1,2,3" and then "1,23".
	if (decimalNum.count { it == decimalSeparator } > 1) {
		val firstIndex = decimalNum.indexOf(decimalSeparator)
		decimalNum = StringBuilder(decimalNum.replace(decimalSeparator.toString(), "")).insert(firstIndex, decimalSeparator).toString()
	}

	return decimalNum
}
//</editor-fold>

//<editor-fold desc="Common JSON templates">
fun JSONObject.optStringNull(name: String, default: String? = null): String? =
	optString(name).let { if (it.isNotEmpty() && it != "null" && it != JSONObject.NULL.toString()) it else default }

/**
 * optString gives an empty string for a missing index and "null" for a JSON null. Both, and a
 * literal "null" string, come back as null.
 */
fun JSONArray.optStringNull(index: Int): String? =
	optString(index).let { if (it.isNotEmpty() && it != "null" && it != JSONObject.NULL.toString()) it else null }

/**
 * Uses equals, so boxed types must match: an Integer 1 in the array does not match a Long 1.
 */
fun JSONArray.contains(value: Any?): Boolean {
	for (i in 0 until length())
		if (get(i) == value)
			return true

	return false
}
//</editor-fold>

//<editor-fold desc="ViewGroup inflation">
fun Activity.inflateActivityLayout(@LayoutRes layoutId: Int): View =
	layoutInflater.inflate(layoutId, window.decorView as? ViewGroup, false)

/**
 * The parent is used only for layout params, and the caller attaches the view. requireActivity
 * throws if the fragment is not attached.
 */
fun Fragment.inflateFragmentLayout(@LayoutRes layoutId: Int): View =
	requireActivity().layoutInflater.inflate(layoutId, view as? ViewGroup, false)

fun ViewGroup.inflateView(@LayoutRes layoutId: Int, attachToRoot: Boolean): View =
	LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
//</editor-fold>

fun scanMediaFile(activity: Activity, uri: Uri) {
	// From API 29 the path is passed to MediaScannerConnection (uri.path, or the full URI text
	// when there is none). Older versions send the scan-file broadcast with the URI.
	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
		MediaScannerConnection.scanFile(activity, arrayOf(uri.path ?: uri.toString()), null, null)
	} else {
		activity.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri))
	}
}

/**
 * Example: dialogTag("Rename") gives DIALOG_Rename.
 */
fun dialogTag(name: String) =
		"DIALOG_$name"

//<editor-fold desc="Notifications">
@JvmName("createNotificationChannelFor")
fun createNotificationChannel(context: Context, channelId: String, channelName: String) =
	context.createNotificationChannel(channelId, channelName)

fun Context.createNotificationChannel(channelId: String, channelName: String) {
	// Channels exist only from Android 8.0 (API 26); on earlier versions the call does nothing.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		return

	try {
		// An existing channel is left as it is. If the lookup itself throws, the error is reported
		// and creation goes ahead anyway.
		if (notificationManager(this).getNotificationChannel(channelId) != null)
			return
	} catch (t: Throwable) {
		report(t, 6)
	}

	// Example: com.app.alerts.4 gives IMPORTANCE_HIGH. An ID without a dot is matched as a whole,
	// and any unlisted suffix gives IMPORTANCE_DEFAULT.
	val channelNameFitImportance = channelId.substringAfterLast('.', channelId)

	// The importance level is taken from the last part of the channel ID
	val importance = when (channelNameFitImportance) {
		"2" -> NotificationManager.IMPORTANCE_LOW
		"0" -> NotificationManager.IMPORTANCE_NONE
		"1" -> NotificationManager.IMPORTANCE_MIN
		"4" -> NotificationManager.IMPORTANCE_HIGH
		"5" -> NotificationManager.IMPORTANCE_MAX
		else -> NotificationManager.IMPORTANCE_DEFAULT
	}

	val manager = notificationManager(this)
	val mChannel = NotificationChannel(channelId, channelName, importance)

	// Only HIGH and MAX channels get lights and vibration.
	if (importance >= NotificationManager.IMPORTANCE_HIGH) {
		mChannel.enableLights(true)
		mChannel.enableVibration(true)
	}

	manager.createNotificationChannel(mChannel)
}
//</editor-fold>

//<editor-fold desc="Text watchers">
fun TextView.addTextReplacer(replace: (text: String) -> String?) =
	addTextReplacerWithComparison { _, text -> replace(text) }

@JvmName("addTextReplacerTo")
fun addTextReplacer(view: TextView, replace: (text: String) -> String?) = view.addTextReplacer(replace)

/**
 * Returns the watcher so the caller can remove it later.
 */
fun TextView.addTextReplacerWithComparison(replace: (previous: String, text: String) -> String?): CallbackTextWatcher {
	// Keeps the trimmed text from before each change; afterwards replace gets (previous, current).
	// A non-null result that differs from the current trimmed text replaces the whole text. The
	// difference check ends the loop that setText would start, because setText fires this watcher
	// again.
	var previousText = trimmedText()

	return addTextWatcher(
		before = { s, _, _ -> previousText = s.toString().trim() },
		after = {
			val text = trimmedText()
			replace(previousText, text)?.takeIf { it != text }?.let { setText(it) }
		}
	)
}

/**
 * Same as addOnTextChangedListener; the returned watcher can be passed to
 * removeTextChangedListener.
 */
fun EditText.addAfterTextChangedListener(listener: (Editable) -> Unit) =
	addTextWatcher(after = listener)

/** Calls [listener] with the text after each change (it may edit the text further). */
fun TextView.addOnTextChangedListener(listener: (Editable) -> Unit) =
	addTextWatcher(after = listener)

/**
 * Adds a [CallbackTextWatcher] that executes the given callbacks.
 *
 * @return The added watcher.
 */
fun TextView.addTextWatcher(
	before: ((CharSequence, Int, Int) -> Unit)? = null,
	changed: ((CharSequence, Int, Int) -> Unit)? = null,
	after: ((Editable) -> Unit)? = null
) = CallbackTextWatcher(
	after,
	before?.let { b -> { s: CharSequence, start: Int, count: Int, _: Int -> b(s, start, count) } },
	changed?.let { c -> { s: CharSequence, start: Int, _: Int, count: Int -> c(s, start, count) } }
).also {
	// The wrappers adapt to TextWatcher's four arguments: before drops the final "after" count,
	// and changed drops the "before" count, so each callback gets (text, start, count).
	addTextChangedListener(it)
}

fun TextView.onImeAction(action: () -> Unit) {
	// The action always counts as handled, because the lambda returns true.
	setOnEditorActionListener(app.search.ImeActionListener(this) {
		action()
		true
	})
}

fun TextView.clearFocusOnImeAction(andDo: (() -> Unit)?) =
	onImeAction {
		// The keyboard is hidden before focus is cleared, then andDo runs.
		hideKeyboard()
		clearFocus()
		andDo?.invoke()
	}

fun TextView.trimmedText() =
	text.toString().trim()

val TextView.trimmedText: String
	get() = trimmedText()

/**
 * Walks every ancestor, not only the direct parent, and stops at the first parent that is not a
 * View, such as the view root.
 */
fun EditText.findTextInputLayout(): TextInputLayout? {
	var ancestor: ViewParent? = this.parent

	while (ancestor is View) {
		if (ancestor is TextInputLayout)
			return ancestor
		ancestor = (ancestor as View).getParent()
	}

	return null
}
//</editor-fold>

//<editor-fold desc="Whitelabel">
fun TextView.applyWhitelabelText(ctx: Context = context, textSelectable: Boolean = isTextSelectable) {
	// Nothing is done in the layout editor preview.
	if (isInEditMode)
		return

	val defaultAccent = getDefaultAccentColor(ctx)
	val accent = accentColor(ctx)

	// Only colors whose RGB still equals the default accent are changed. Each keeps its alpha
	// byte, which is passed with the accent to withAlpha; a text color of alpha 0x80 over the
	// default accent becomes the accent with alpha 0x80.
	if (accent != defaultAccent) {
		if (isSameRgb(defaultAccent, textColors.defaultColor))
			setTextColor(ColorStateList.valueOf(withAlpha(accent, textColors.defaultColor shr 24 and 0xff)))

		if (isSameRgb(defaultAccent, linkTextColors.defaultColor))
			setLinkTextColor(withAlpha(accent, linkTextColors.defaultColor shr 24 and 0xff))

		if (textSelectable) {
			if (isSameRgb(defaultAccent, highlightColor))
				highlightColor = withAlpha(accent, highlightColor shr 24 and 0xff)

			val sdk = Build.VERSION.SDK_INT

			// From API 29 the handle and cursor drawables have public getters. Older versions
			// reach private TextView and Editor fields by reflection, and any failure is reported.
			if (sdk > 28) {
				textCursorDrawable?.let { UiUtils.tint(it, accent) }
				textSelectHandle?.let { UiUtils.tint(it, accent) }
				textSelectHandleLeft?.let { UiUtils.tint(it, accent) }
				textSelectHandleRight?.let { UiUtils.tint(it, accent) }
			} else {
				try {
					val handleField = TextView::class.java.getDeclaredField("mTextSelectHandleRes")
					handleField.isAccessible = true
					val handleRes = handleField.getInt(this)
					val handleLeftField = TextView::class.java.getDeclaredField("mTextSelectHandleLeftRes")
					handleLeftField.isAccessible = true
					val handleLeftRes = handleLeftField.getInt(this)
					val handleRightField = TextView::class.java.getDeclaredField("mTextSelectHandleRightRes")
					handleRightField.isAccessible = true
					val handleRightRes = handleRightField.getInt(this)
					val cursorField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
					cursorField.isAccessible = true
					val cursorRes = cursorField.getInt(this)
					val editorField = TextView::class.java.getDeclaredField("mEditor")
					editorField.isAccessible = true
					val editor = editorField.get(this)
					val editorClass = editor.javaClass

					val centerHandleField = editorClass.getDeclaredField("mSelectHandleCenter")
					centerHandleField.isAccessible = true
					centerHandleField.set(editor, UiUtils.tint(drawableResource(handleRes, ctx), accent))
					val leftHandleField = editorClass.getDeclaredField("mSelectHandleLeft")
					leftHandleField.isAccessible = true
					leftHandleField.set(editor, UiUtils.tint(drawableResource(handleLeftRes, ctx), accent))
					val rightHandleField = editorClass.getDeclaredField("mSelectHandleRight")
					rightHandleField.isAccessible = true
					rightHandleField.set(editor, UiUtils.tint(drawableResource(handleRightRes, ctx), accent))

					// Below API 28 the editor's cursor field takes an array of two drawables; on
					// API 28 a single drawable field is set, and its failure is reported at a
					// lower level.
					if (sdk < 28) {
						val cursorDrawableField = editorClass.getDeclaredField("mCursorDrawable")
						cursorDrawableField.isAccessible = true
						cursorDrawableField.set(
							editor,
							arrayOf(
								UiUtils.tint(drawableResource(cursorRes, ctx), accent),
								UiUtils.tint(drawableResource(cursorRes, ctx), accent)
							)
						)
					} else {
						try {
							val cursorDrawableField = editorClass.getDeclaredField("mDrawableForCursor")
							cursorDrawableField.isAccessible = true
							cursorDrawableField.set(editor, UiUtils.tint(drawableResource(cursorRes, ctx), accent))
						} catch (t: Throwable) {
							report(t, 2)
						}
					}
				} catch (t: Throwable) {
					report(t, 6)
				}
			}
		}
	}
}

fun CheckedTextView.applyWhitelabelCheckMark(ctx: Context) {
	val typeface = typeface
	// The font is reset to the UiUtils style matching the current typeface's bold and italic
	// flags; a null typeface counts as regular.
	UiUtils.setFont(
		this, when {
			typeface == null -> UiUtils.REGULAR
			typeface.isBold && typeface.isItalic -> UiUtils.BOLD_ITALIC
			typeface.isBold -> UiUtils.BOLD
			typeface.isItalic -> UiUtils.ITALIC
			else -> UiUtils.REGULAR
		}
	)

	val defaultAccent = getDefaultAccentColor(ctx)
	val accent = accentColor(ctx)

	if (accent != defaultAccent) {
		applyWhitelabelText(ctx)
		val background = backgroundColor(ctx)
		val onSurface = ThemeUtils.getThemeColor(ctx, R.attr.colorOnSurface, textColor(ctx))
		// Check mark colors follow the tintStates rows: the accent at full strength when enabled
		// and checked, onSurface over the background at 54% when unchecked, and at 38% when
		// disabled.
		TextViewCompat.setCompoundDrawableTintList(
			this,
			ColorStateList(
				tintStates,
				intArrayOf(
					MaterialColors.layer(background, accent, 1.0f),
					MaterialColors.layer(background, onSurface, 0.54f),
					MaterialColors.layer(background, onSurface, 0.38f),
					MaterialColors.layer(background, onSurface, 0.38f)
				)
			)
		)
	}
}

fun AlertDialog.applyDialogWhitelabel(fragment: Fragment?) {
	UiUtils.styleDialog(this)
	// Uses the content view when it is itself a ListView, otherwise the dialog's own list; a
	// dialog with neither is only styled.
	val list = findViewById<View>(android.R.id.content) as? ListView ?: listView

	if (list != null)
		applyWhitelabelToChildren(fragment, list)
}

fun applyWhitelabelToChildren(fragment: Fragment?, group: ViewGroup) {
	// Only direct children are visited. Branch order matters: the app's own widgets are skipped,
	// and android.widget.Switch is matched before CompoundButton, so it only gets its font.
	// CheckedTextView and EditText are matched before the general TextView.
	for (view in group.children) {
		when (view) {
			is Button, is com.dorderio.core.view.Button, is CheckBox, is RadioButton, is Switch,
			is com.dorderio.core.view.CheckedTextView, is TextInputEditText, is com.dorderio.core.view.TextView -> Unit

			is android.widget.Switch -> {
				val typeface = view.typeface
				UiUtils.setFont(
					view, when {
						typeface == null -> UiUtils.REGULAR
						typeface.isBold && typeface.isItalic -> UiUtils.BOLD_ITALIC
						typeface.isBold -> UiUtils.BOLD
						typeface.isItalic -> UiUtils.ITALIC
						else -> UiUtils.REGULAR
					}
				)
			}

			is CompoundButton -> view.applyWhitelabelButton()

			is CheckedTextView -> view.applyWhitelabelCheckMark(view.context)

			is EditText -> {
				val typeface = view.typeface
				UiUtils.setFont(
					view, when {
						typeface == null -> UiUtils.REGULAR
						typeface.isBold && typeface.isItalic -> UiUtils.BOLD_ITALIC
						typeface.isBold -> UiUtils.BOLD
						typeface.isItalic -> UiUtils.ITALIC
						else -> UiUtils.REGULAR
					}
				)
				view.applyWhitelabel(fragment)
			}

			is TextView -> {
				val typeface = view.typeface
				UiUtils.setFont(
					view, when {
						typeface == null -> UiUtils.REGULAR
						typeface.isBold && typeface.isItalic -> UiUtils.BOLD_ITALIC
						typeface.isBold -> UiUtils.BOLD
						typeface.isItalic -> UiUtils.ITALIC
						else -> UiUtils.REGULAR
					}
				)
				view.applyWhitelabelText()
			}
		}
	}
}

fun CompoundButton.applyWhitelabelButton(
	ctx: Context = context,
	tintList: ColorStateList? = buttonTintList,
	setTint: ((ColorStateList) -> Unit)? = null
): Boolean {
	val typeface = typeface
	UiUtils.setFont(
		this, when {
			typeface == null -> UiUtils.REGULAR
			typeface.isBold && typeface.isItalic -> UiUtils.BOLD_ITALIC
			typeface.isBold -> UiUtils.BOLD
			typeface.isItalic -> UiUtils.ITALIC
			else -> UiUtils.REGULAR
		}
	)

	// Returns whether the tint was replaced; the font is set either way.
	return applyWhitelabelTint(ctx, tintList = tintList, setTint = setTint)
}

fun CompoundButton.applyWhitelabelTint(
	ctx: Context = context,
	alpha: Float = 1.0f,
	tintList: ColorStateList? = buttonTintList,
	setTint: ((ColorStateList) -> Unit)? = null
): Boolean {
	// Nothing is done in the layout editor preview, and false is returned.
	if (isInEditMode)
		return false

	var applied = false
	val defaultAccent = getDefaultAccentColor(ctx)
	val accent = accentColor(ctx)

	if (accent != defaultAccent) {
		applyWhitelabelText(ctx)
		// Ripple alphas out of 255: 51 in dark themes and 31 in light themes for the unchecked
		// state; a checked view's ripple uses the accent at alpha 26. The background is mutated
		// first, so drawables sharing its state are not recolored.
		val rippleAlpha = if (isDarkTheme(ctx)) 51 else 31

		(background?.mutate() as? RippleDrawable)?.setColor(
			ColorStateList(
				checkedTintStates,
				intArrayOf(withAlpha(accent, 26), withAlpha(colorResource(R.color.iconActive, ctx), rippleAlpha))
			)
		)

		if (tintList != null) {
			val states = tintStates

			// The tint is replaced only if the enabled-checked color still equals the default
			// accent layered over the background at alpha, i.e. it was never customized.
			if (isSameRgb(
					tintList.getColorForState(states[0], tintList.defaultColor),
					MaterialColors.layer(backgroundColor(ctx), defaultAccent, alpha)
				)
			) {
				// Rows follow tintStates. Only enabled-checked is set to the layered accent, plus
				// disabled-checked when setTint is given, layered at rippleAlpha / 256 (about 0.2
				// for 51); the other rows keep their old colors.
				val newTintList = ColorStateList(
					states,
					intArrayOf(
						MaterialColors.layer(backgroundColor(ctx), accent, alpha),
						tintList.getColorForState(states[1], tintList.defaultColor),
						if (setTint == null) tintList.getColorForState(states[2], tintList.defaultColor)
						else MaterialColors.layer(backgroundColor(ctx), accent, rippleAlpha / 256.0f),
						tintList.getColorForState(states[3], tintList.defaultColor)
					)
				)

				// setTint lets the caller apply the list to a property other than buttonTintList.
				if (setTint != null)
					setTint(newTintList)
				else
					buttonTintList = newTintList

				applied = true
			}
		}
	}

	return applied
}

/**
 * Runs in two passes. The first colors the text and, once onLaidOut fires, calls itself with
 * textInputLayout true to tint the surrounding TextInputLayout.
 */
fun EditText.applyWhitelabel(fragment: Fragment? = null, textInputLayout: Boolean = false) {
	if (!isInEditMode) {
		val defaultAccent = getDefaultAccentColor(context)
		val accent = accentColor(context)

		if (accent != defaultAccent) {
			if (textInputLayout) {
				// The hint color is always set to the accent. Box background and stroke change
				// only when they still use the default accent, and they keep their alpha.
				findTextInputLayout()?.let { layout ->
					layout.setHintTextColor(ColorStateList.valueOf(accent))

					if (isSameRgb(defaultAccent, layout.boxBackgroundColor))
						layout.boxBackgroundColor = withAlpha(accent, layout.boxBackgroundColor shr 24 and 0xff)

					if (isSameRgb(defaultAccent, layout.boxStrokeColor))
						layout.boxStrokeColor = withAlpha(accent, layout.boxStrokeColor shr 24 and 0xff)
				}
			} else {
				applyWhitelabelText(textSelectable = true)
				onLaidOut(fragment) { it.applyWhitelabel(textInputLayout = true) }
			}
		}
	}
}

fun Context.applyNeutralThemeOverlay(dark: Boolean?) {
	// Applied only when a theme override exists. A null dark means dark unless the app forces the
	// light theme or the current theme is not dark. Passing true lets the overlay replace
	// attributes that are already set.
	if (themeOverride(this) != null)
		theme.applyStyle(
			if (dark ?: (!forcesLightTheme(this) && isDarkTheme(this))) R.style.AppTheme_NeutralOverlay_Dark
			else R.style.AppTheme_NeutralOverlay,
			true
		)
}

/** Compares the red, green and blue components of both colors, ignoring alpha */
fun isSameRgb(color: Int, @ColorInt other: Int?): Boolean =
	other != null && (other shr 16 and 0xff) == (color shr 16 and 0xff) &&
			(other shr 8 and 0xff) == (color shr 8 and 0xff) && (other and 0xff) == (color and 0xff)
//</editor-fold>

//<editor-fold desc="Language code and name extensions">
fun Locale.getLanguageCode(): String =
	language.run {
		// Locale.language can return legacy codes for these three languages, so they are mapped to
		// the current ISO 639 codes.
		when (this) {
			"in"    -> "id" // Indonesian
			"iw"    -> "he" // Hebrew
			"ji"    -> "yi" // Yiddish
			else    -> this
		}
	}
//</editor-fold>

//<editor-fold desc="Strings">
fun String.capitalizeLocalized(): String =
	capitalize(Locale.getDefault())

/**
 * Only the first character changes, and only when it is lower case: "élan" becomes "Élan", and
 * "1st" stays as it is.
 */
fun String.upperCaseFirst(): String =
	if (isNotEmpty() && Character.isLowerCase(this[0]))
		"${Character.toUpperCase(this[0])}${substring(1)}"
	else
		this

fun String.lowerCaseFirst(): String =
	if (isNotEmpty() && Character.isUpperCase(this[0]))
		"${Character.toLowerCase(this[0])}${substring(1)}"
	else
		this

/**
 * A fixed US locale keeps results independent of the device language, e.g. Turkish dotted and
 * dotless i.
 */
fun String.toLowerUs(): String =
	lowercase(Locale.US)

fun String.toUpperUs(): String =
	uppercase(Locale.US)

fun Enum<*>.lowerCaseName() =
	name.toLowerUs()

/** Turns an underscore separated name into capitalized words separated by spaces */
fun String.toDisplayName(): String {
	// Example: "ORDER_STATUS" gives "Order Status". Trailing underscores are dropped, and the
	// space added before the first word is cut off at the end.
	val normalized = StringBuilder()

	for (word in split('_').dropLastWhile { it.isEmpty() }.toTypedArray()) {
		normalized.append(' ')
		normalized.append(word.toLowerUs().upperCaseFirst())
	}

	return normalized.substring(1)
}

fun String?.nullIfEmpty(): String? =
	if (isNullOrEmpty()) null else this
//</editor-fold>

//<editor-fold desc="Activities and screens">
fun Context.getToolbarActivity(): ToolbarActivity? =
	findActivity(this) as? ToolbarActivity

fun View.getParentToolbarActivity(): ToolbarActivity? =
	findActivity(context) as? ToolbarActivity

fun Activity.lockCurrentOrientation() {
	// The USER_ variants keep the current axis but may still turn to the reverse direction, as the
	// sensor and user settings allow.
	requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
}

fun ToolbarActivity.unlockOrientation() {
	requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

fun Activity.enterFullScreen(sticky: Boolean, hideNavigation: Boolean) {
	// First clears the bits in the 0x1e06 mask, then sets immersive (sticky or not) fullscreen
	// flags, plus the hide-navigation flags when requested.
	window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and 0x1e06.inv() or
			(if (sticky) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_IMMERSIVE) or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or (if (hideNavigation) View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION else 0)
}

fun Activity.exitFullScreen() {
	// Clears the same mask and leaves all other system UI flags as they were.
	window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and 0x1e06.inv() or 0
}

fun Fragment.removeScrollListener(recyclerView: RecyclerView?, listener: ToolbarScrollListener?) {
	// With either argument null, nothing is removed and the elevation is left unchanged.
	if (recyclerView == null || listener == null)
		return

	try {
		recyclerView.removeOnScrollListener(listener)
	} catch (t: Throwable) {
		report(t, 6)
	}

	// After removal, elevation follows whether the list can still scroll up, i.e. is not at its
	// top. This happens only when the host enables elevation and the toolbar is shown.
	if (hostToolbarActivity(this)?.isToolbarElevationEnabled() == true && hostToolbarActivity(this)?.isToolbarHidden() == false)
		hostToolbarActivity(this)?.setToolbarElevated(recyclerView.canScrollVertically(-1))
}
//</editor-fold>
