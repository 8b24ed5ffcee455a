package analytics

import android.content.Context
import app.billing2.AnalyticsLogger
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.prefs

/**
 * The analytics calls of the app: events go through AnalyticsLogger to Firebase and Flurry and,
 * when buffered, to the app's own event log (UsageKt.logUsageEvent).
 * [toFirebase]: also send to Firebase; [buffer]: keep for Flurry until its session starts and
 * record as app usage.
 */
object Analytics {
    /**
     * Call before any event is logged, so AnalyticsLogger is set up for the context it was given.
     */
    @JvmStatic
    fun init(context: Context) = AnalyticsLogger.initialize(context)

    @JvmStatic
    @JvmOverloads
    fun logEvent(event: String, toFirebase: Boolean = true, buffer: Boolean = true) =
        AnalyticsLogger.logEventSimple(event, toFirebase, buffer)

    /**
     * Events with parameters always go to Firebase and are always buffered. Each value is sent as
     * its toString, so a null value arrives as the text "null".
     */
    @JvmStatic
    fun logEvent(event: String, params: Map<String, Any?>) =
        AnalyticsLogger.logEvent(event, params.toParams(), true, true)

    /**
     * toMap keeps the last pair for a repeated key, e.g. [a=1, a=2] sends a=2.
     */
    @JvmStatic
    fun logEvent(event: String, params: List<Pair<String, Any?>>) = logEvent(event, params.toMap())

    /**
     * These names all forward unchanged to the logEvent overload with the same arguments.
     */
    @JvmStatic fun logEventSimple(event: String, toFirebase: Boolean, buffer: Boolean) = logEvent(event, toFirebase, buffer)
    @JvmStatic fun logAction(event: String, toFirebase: Boolean, buffer: Boolean) = logEvent(event, toFirebase, buffer)
    @JvmStatic fun track(event: String, toFirebase: Boolean, buffer: Boolean) = logEvent(event, toFirebase, buffer)
    @JvmStatic fun track(event: String, params: Map<String, Any?>) = logEvent(event, params)
    @JvmStatic fun trackEvent(event: String, toFirebase: Boolean, buffer: Boolean) = logEvent(event, toFirebase, buffer)
    @JvmStatic fun trackEvent(event: String, params: Map<String, Any?>) = logEvent(event, params)
    @JvmStatic fun trackEventWithParams(event: String, params: Map<String, Any?>) = logEvent(event, params)
    @JvmStatic fun event(event: String, params: Map<String, Any?>) = logEvent(event, params)

    /**
     * A null method is recorded as "unknown", so every sign-up still carries one.
     */
    @JvmStatic
    fun trackSignUp(method: String?, succeeded: Boolean, firstAuth: Boolean) =
        AnalyticsLogger.INSTANCE.logRegister(method ?: "unknown", succeeded, firstAuth)

    @JvmStatic
    fun trackSignIn(method: String?, succeeded: Boolean, firstAuth: Boolean) =
        AnalyticsLogger.INSTANCE.logSignIn(method ?: "unknown", succeeded, firstAuth)

    /** Writes to the app's log file ([color] as an HTML color, null for plain). */
    @JvmStatic
    fun log(message: String, color: String?) = AnalyticsLogger.logDebug(message, color)

    /**
     * Same as log.
     */
    @JvmStatic
    fun debugLog(message: String, color: String?) = AnalyticsLogger.logDebug(message, color)

    private fun Map<String, Any?>.toParams(): Map<String, String> =
        entries.associate { (key, value) -> key to value.toString() }
}

/** Values the remote config (Dorderio.config) sets for the app. */
object RemoteConfig {
    /** Keys of the formats that make certificates (config "certificate_formats"). */
    @JvmStatic
    fun certificateFormats(): List<String>? {
        // No config, or no such array, gives an empty list; null is never returned. Empty entries
        // are kept, unlike in Defaults' config lists.
        val array = Dorderio.config?.optJSONArray("certificate_formats") ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }
    }
}

/** The email of the signed-in account, empty when unknown. */
fun getDefaultEmail(): String = prefs(null).getString("user_email", null) ?: ""
