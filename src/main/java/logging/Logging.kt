package logging

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.core.util.isDebuggable
import com.dorderio.core.util.writeLog
import org.json.JSONObject

// Short logging calls; every entry goes through com.dorderio.core.util.writeLog (logcat and the
// app's registered sinks: file log, analytics log, crash reporting).

fun logWarning(message: String?) = writeLog(Log.WARN, message)

fun logWarning(t: Throwable) = writeLog(Log.WARN, null, t)

fun logWarn(t: Throwable) = writeLog(Log.WARN, null, t)

fun w(message: String?) = writeLog(Log.WARN, message)

fun w(t: Throwable) = writeLog(Log.WARN, null, t)

fun logW(message: String?, t: Throwable? = null) = writeLog(Log.WARN, message, t)

fun e(message: String?) = writeLog(Log.ERROR, message)

fun e(t: Throwable) = writeLog(Log.ERROR, null, t)

fun logDebug(message: String?) = writeLog(Log.DEBUG, message)

fun logI(message: String?) = writeLog(Log.INFO, message)

/** Reports an error that the caller handles (crash reporting gets it as a non-fatal). */
fun reportError(t: Throwable) = writeLog(Log.ERROR, null, t)

/** Records the exception of a failed request that the caller has already handled. */
fun setException(t: Throwable) = writeLog(Log.ERROR, null, t)

/**
 * priority is a Log level such as Log.WARN.
 */
fun Throwable.printStackTrace(priority: Int) = writeLog(priority, null, this)

/** Logs only in debuggable builds, for failures that are expected now and then. */
fun Throwable.logIfDebug(priority: Int = Log.DEBUG) {
    // If the debuggable check itself fails, the build counts as not debuggable and nothing is
    // logged.
    val debuggable = try {
        isDebuggable(ThemeUtils.getAppContext())
    } catch (t: Throwable) {
        false
    }
    if (debuggable)
        writeLog(priority, null, this)
}

/** Runs [block] and returns its result, or null when it throws; the failure is not logged. */
inline fun <T> tryNoLog(block: () -> T): T? =
    try {
        // Inline, so block may return from the caller. Errors are caught as well as exceptions.
        block()
    } catch (ignored: Throwable) {
        null
    }

/** The class name of [t], as the log entries show it before the stack trace. */
fun exceptionName(t: Throwable): String = t.javaClass.name

/** The country of the mobile network, else of the SIM card, upper-cased; null when neither is known. */
fun detectedCountryCode(context: Context): String? {
    // Null on devices without the telephony service.
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
    // Each value is empty when unknown; the two-letter check skips it and tries the SIM next.
    return try {
        (telephony.networkCountryIso?.takeIf { it.length == 2 } ?: telephony.simCountryIso?.takeIf { it.length == 2 })
            ?.uppercase(java.util.Locale.US)
    } catch (t: Throwable) {
        // Any failure while reading them counts as unknown.
        writeLog(Log.WARN, null, t)
        null
    }
}

/**
 * A push telling that designs asked for with auto-create are ready: the pending request is
 * dropped and the projects refreshed. When no screen of the app is showing (the push was
 * tapped), the project is opened.
 */
fun handleAutoCreatePush(data: JSONObject, context: Context) {
    writeLog(Log.INFO, "Push notification auto-create finished: $data")
    // optString gives "" for a missing key, which is skipped.
    data.optString("request_id").takeIf { it.isNotEmpty() }?.let { TemplateAutomation.removePendingDesignRequest(it) }
    // The refresh is posted whether or not a project id came with the push.
    Event("cmdRefreshProjects").post(0L)
    val projectId = data.optString("project_id")
    // Only when no activity is resumed, so a visible screen is never replaced by the editor.
    if (projectId.isNotEmpty() && ThemeUtils.resumedActivityCount == 0)
        RedirectTarget.OPEN_EDITOR.go(context, projectId, "auto_create")
}
