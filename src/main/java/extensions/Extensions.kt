/*
 * Further app-wide extensions: preference flags, fragment-argument accessors, image and outline
 * helpers, a small JavaScript bridge to a WebView-hosted editor, and rounding, Base64 and consent
 * checks. The argument setters use a private helper that creates the fragment's Bundle when it is
 * absent, and the readers return null or 0 when the bundle or key is missing. The bridge builds
 * script text for evaluateJavascript. When an answer is wanted, it decodes the JSON text the
 * WebView hands back and routes the result to a success or failure callback.
 */
package extensions

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.util.ThemeUtils
import com.dorderio.app.utilities.prefs
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.writeLog
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale
import kotlin.math.roundToLong

//<editor-fold desc="Preferences">
fun SharedPreferences.getFlag(key: String): Boolean = getBoolean(key, false)

fun SharedPreferences.putFlag(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

/**
 * Only the empty string becomes null; whitespace such as " " is kept as it is.
 */
fun nullableString(value: String?): String? = value?.takeIf { it.isNotEmpty() }

/** True until the showcase bubble [id] has been shown once. */
fun isTapTargetUnseen(id: Int): Boolean = !prefs("material_showcaseview_prefs").getBoolean("tap_target_$id", false)
//</editor-fold>

//<editor-fold desc="Fragment arguments">
private val Fragment.argBundle: android.os.Bundle
    get() = arguments ?: android.os.Bundle().also { arguments = it }

/**
 * The setters here write through a private argBundle that attaches a new Bundle when the fragment
 * has none.
 */
fun Fragment.setProductId(productId: String) = argBundle.putString("argProduct", productId)

fun Fragment.setFamilyArgument(family: String?) = argBundle.putString("argFamily", family)

fun Fragment.getFamilyArgument(): String? = arguments?.getString("argFamily")

fun Fragment.setPreviewTextArgument(text: String?) = argBundle.putString("argPreviewText", text)

fun Fragment.getPreviewTextArgument(): String? = arguments?.getString("argPreviewText")

/**
 * This writes the same "index" key that positionArgument and the common file's lastScreen read,
 * and both default to 0 when the key is unset.
 */
fun Fragment.setContentTypeIndex(index: Int) = argBundle.putInt("index", index)

val Fragment.positionArgument: Int
    get() = arguments?.getInt("index") ?: 0

fun Fragment.projectId(): String? = arguments?.getString("argProjectId")

/** The name analytics and the log give this screen. */
val Fragment.screenName: String
    get() = (this as? ScreenFragment)?.screenName ?: javaClass.simpleName

/** The tag events from this fragment carry, so it can recognize its own. */
val Fragment.instanceTag: Int
    get() = hashCode()

/**
 * The result is false both when there is no view yet and when the view exists but has not been
 * through a layout pass.
 */
fun Fragment.hasLayout(): Boolean = view?.isLaidOut == true
//</editor-fold>

//<editor-fold desc="Views">
fun ImageView.setImageResourceSafe(@DrawableRes resId: Int) {
    // Any Throwable is caught, errors as well as exceptions, for example a resource that does not
    // exist.
    try {
        setImageResource(resId)
    } catch (t: Throwable) {
        writeLog(Log.WARN, null, t)
        // The image is cleared so that a previous picture is not left showing after the failure.
        setImageDrawable(null)
    }
}

/**
 * The list is a snapshot: children added or removed later do not appear in it.
 */
fun ViewGroup.getViewChildren(): List<View> = children.toList()

/** A rounded outline of [color] behind the view; 0 removes it. */
fun bgPillHollow(@ColorInt color: Int, view: View) {
    // A color of 0 is fully transparent and is taken to mean no outline, so the background is
    // removed entirely.
    view.background = if (color == 0) null else GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // The 100 dp radius is larger than half the height of ordinary buttons and chips, which
        // gives fully round ends; no fill is set, so only the 1 dp stroke shows.
        cornerRadius = ThemeUtils.dpToPx(100f)
        setStroke(ThemeUtils.dpToPxInt(1), color)
    }
}

fun Bitmap.toDrawable(): BitmapDrawable = BitmapDrawable(ThemeUtils.resources, this)
//</editor-fold>

//<editor-fold desc="Web editor">
/** Applies [json], a JSON object literal, to the selected elements of the editor. */
fun WebView.sendJson(json: String) = evaluateJavascript("AppBridge.editor.call('update', $json)", null)

/** Calls the editor module [module] with [params], a JSON literal. */
fun WebView.callWebFunction(module: String, params: String) = evaluateJavascript("AppBridge.$module.call($params)", null)

/**
 * The script runs as given and its result is discarded; like other WebView calls, this belongs on
 * the UI thread.
 */
fun WebView.evaluateScript(script: String) = evaluateJavascript(script, null)

/** Asks the editor module [module] for [property]; the answer is passed on as a string. */
fun WebView.requestFromEditor(module: String, property: String, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) =
    evaluateJavascript("AppBridge.$module.call(${JSONObject.quote(property)})") { result ->
        val value = try {
            // evaluateJavascript passes the script's result as JSON text, so one decoding step
            // unwraps it: a JS string "abc" arrives as "\"abc\"" and becomes abc, and a number 3
            // becomes "3".
            result?.let { JSONTokener(it).nextValue()?.toString() }
        } catch (t: Throwable) {
            // A result that is not valid JSON becomes null here and is reported through onFailure
            // below.
            null
        }
        // A JS null arrives as "null" and decodes to JSONObject.NULL, whose text is also "null",
        // so it is treated as no answer.
        if (value == null || value == "null") onFailure(IllegalStateException("No $module $property from the editor: $result"))
        else onSuccess(value)
    }
//</editor-fold>

//<editor-fold desc="Other">
val String.decodeBase64: ByteArray
    get() = Base64.decode(substringAfter("base64,"), Base64.DEFAULT)

/** [value] rounded to two decimals. */
fun rounded(value: Double): Double = (value * 100).roundToLong() / 100.0

/**
 * Widening the float can carry binary error, for example 0.1f becomes 0.10000000149…, which the
 * rounding to two decimals removes: the result is 0.1.
 */
fun rounded(value: Float): Double = rounded(value.toDouble())

fun rounded(value: Long): Double = rounded(value.toDouble())

/**
 * These are upper-case two-letter country codes; the check below upper-cases its input to match.
 */
private val explicitConsentCountries = setOf(
    "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
    "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH"
)

/** True where the law asks for consent to be given actively (the EEA, the UK and Switzerland). */
fun requiresExplicitConsent(context: Context): Boolean {
    // A country stored by the app takes priority, and the device's first locale decides only when
    // that is null. That locale's country can be empty, which is not in the set, so the answer is
    // then false.
    val country = com.dorderio.app.utilities.countryCode
        ?: context.resources.configuration.locales[0].country
    return country.uppercase(Locale.US) in explicitConsentCountries
}
//</editor-fold>
