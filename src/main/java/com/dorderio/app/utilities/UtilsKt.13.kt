package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Country
import com.dorderio.app.model.Language
import com.dorderio.app.model.Size
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.showCheckBoxDialog
import com.dorderio.core.util.showCheckBoxDialogRes
import com.dorderio.core.util.showToastRes
import com.onesignal.OneSignal
import de.greenrobot.event.EventBus
import e3.l_2
import java.io.File
import app.model.StringMapMapType
import app.billing2.UserTagsSender
import app.ui.util.AlertBuilder
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import app.search.AppUtils
import app.util.Prefs
import app.util.ThemeUtils

fun Context.fetchCountry(code: String, callback: (Country) -> Unit) {
    doAsync {
        // An unknown code, or a collected context, still yields a Country built from the bare
        // code, so the callback never gets null.
        val country = Country.getCountries(weakRef.get())?.firstOrNull { it.code.equals(code, true) }
        if (country != null)
            uiThread { callback(country) }
        else
            uiThread { callback(Country(code)) }
    }
}

/**
 * Outside the company flow every key is enabled. Inside it, the key must be true in cached member
 * permissions, and no cached permissions means disabled.
 */
fun isEnabledInCache(key: String): Boolean =
        !isCompanyFlow || Cache.memberPermissions?.optBoolean(key) == true

fun checkCompany(context: Context, companyId: String? = getCompanyFlavor(), callback: ((Boolean) -> Unit)? = null) {
    fetchFormats(context, companyId, callback)
}

fun showRequestErrorToast(context: Context) {
    context.showToastRes(R.string.we_could_not_process_your_request_at_this_time)
}

fun Context.fetchLanguage(code: String, callback: (Language?) -> Unit, reload: Boolean) {
    doAsync {
        // Unlike fetchCountry, this passes null when no language matches.
        val language = Language.getLanguages(weakRef.get(), reload)?.firstOrNull { it.code.equals(code, true) }
        uiThread { callback(language) }
    }
}

fun showRequestError(context: Context) =
        showToast(R.string.we_could_not_process_your_request_at_this_time, context)

fun Fragment.showRequestError() = showToast(R.string.we_could_not_process_your_request_at_this_time)

fun showDoNotShowAgainDialog(activity: Activity, prefKey: String, messageRes: Int, titleRes: Int?, callback: ((AlertBuilder<AlertDialog>, View) -> Unit)?) =
        activity.showCheckBoxDialogRes(R.string.do_not_show_this_again, messageRes, titleRes, false, callback) {
            // The checkbox state is stored under prefKey in usagePrefs.
            Prefs.putBoolean(usagePrefs, prefKey, it)
        }

fun Context.showDoNotShowAgainDialog(key: String, title: String?, message: String?, callback: ((AlertBuilder<AlertDialog>, View) -> Unit)?) =
        showCheckBoxDialog(this, ThemeUtils.getString(R.string.do_not_show_this_again), title, message, false, callback) {
            Prefs.putBoolean(usagePrefs, key, it)
        }

fun Context.fetchStates(code: String, onError: ((Throwable?) -> Unit)?, callback: (Map<String, String>) -> Unit) {
    doAsync {
        // If the context has been collected, no file is read and only the empty-map callback runs.
        val context = weakRef.get()
        var countries: Map<String, Map<String, String>>? = null
        if (context != null) {
            try {
                val stream = context.assets?.open("country_states.json")
                if (stream != null) {
                    val json = AppUtils.readStream(stream, true)
                    val states: Map<String, Map<String, String>>? = fromJsonSafely(json, StringMapMapType(), "")
                    if (states != null)
                        countries = states
                    else
                        onError?.invoke(null)
                }
            } catch (e: Throwable) {
                l_2.m(e)
                onError?.invoke(e)
            }
        }

        // The callback always runs on the UI thread, with an empty map for an unknown code or
        // after a read failure. So onError is followed by callback(emptyMap()), and onError itself
        // runs on the background thread.
        val states = countries?.get(code)
        if (states != null)
            uiThread { callback(states) }
        else
            uiThread { callback(emptyMap()) }
    }
}

fun isFunctionEnabled(function: String, config: JSONObject?): Boolean {
    // A missing key counts as enabled, but a null config disables everything: {} gives true, {"x":
    // false} gives false, and null gives false.
    return config?.optBoolean(function, true) ?: false
}

fun isUsageStore(preferences: SharedPreferences?, userHash: String?) = preferences == usagePrefs || userHash == currentUserHash
fun getCacheTimestamp(context: Context, url: String, cacheKey: String? = null) = cacheTimestamp(context, url, cacheKey, false)

/**
 * Names match exactly and case-sensitively, so "bold" or "Bold Italic" fall through to 400.
 */
fun getFontWeight(fontStyleName: String) =
    when {
        fontStyleName in listOf("UltraLight", "ExtraLight", "UltraLightItalic", "ExtraLightItalic") -> 200
        fontStyleName in listOf("Thin", "ThinItalic", "Hairline", "HairlineItalic")                 -> 100
        fontStyleName in listOf("Light", "LightItalic")                           -> 300
        fontStyleName in listOf("DemiBold", "SemiBold", "SemiBoldItalic", "DemiBoldItalic")    -> 600
        fontStyleName in listOf("Bold", "BoldItalic")                             -> 700
        fontStyleName in listOf("ExtraBold", "ExtraBoldItalic", "Extra", "ExtraItalic")        -> 800
        fontStyleName in listOf("Heavy", "HeavyItalic", "Black", "BlackItalic", "UltraBlack", "UltraBlackItalic", "Ultra", "UltraItalic") -> 900
        fontStyleName in listOf("Medium", "MediumItalic")                         -> 500
        fontStyleName in listOf("Regular", "Normal", "Italic", "RegularItalic", "NormalItalic") -> 400
        else -> 400 // fallback si nombre no estándar
    }

/**
 * This is a case-insensitive substring match, so "Oblique" is not italic but "BoldItalic" and
 * "italic" are.
 */
fun isItalicStyle(fontStyleName: String): Boolean {
    return fontStyleName.contains("italic", ignoreCase = true)
}

fun showResponse(context: Context, response: JSONObject, userHash: String? = null, openOnly: Boolean = true) {
    processLoginInfo(context, response, userHash, false, openOnly, null, null)
}

/**
 * The receiver is the array key under pricing.subscriptions_android. A missing config, object or
 * array at any level returns defaultSkus.
 */
fun String.getSubscriptionSkus(defaultSkus: List<String>): List<String> =
        Dorderio.config?.optJSONObject("pricing")?.optJSONObject("subscriptions_android")
                ?.optJSONArray(this)?.toStringList() ?: defaultSkus

fun Activity.openApp() = openAppInStore(this, App.THIS.packageName)

fun Activity.openDeepLink(target: App, path: String, viaSubActivity: Boolean) =
        openMicroApp(this, target.packageName, target.scheme, path, viaSubActivity)

fun resizeToFit(recycler: Recycler<*>, originalSize: Size, rv: RecyclerView = recycler.recyclerView, minWidthInCm: Float = 1f, paddingLeftRight: Int = 0, paddingTopBottom: Int = 0): Size =
        getRecyclerItemSize(recycler, originalSize, rv, minWidthInCm, paddingLeftRight, paddingTopBottom)

/**
 * This converts bytes to binary megabytes, for example 1,572,864 bytes gives 1.5.
 */
fun File.getFileSizeMb(): Float = length() / 1024f / 1024f

fun Context.requireAccount(
        messageRes: Int? = R.string.this_feature_requires_an_account_sign_up_for_free,
        onCheckedFreePlanAllowed: ((Activity) -> Unit)? = null
) =
        redirectToSignUp(this, messageRes, onCheckedFreePlanAllowed)

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun JSONObject.toJsonModel() = toString().toJsonBody()

fun Any.unregisterFromEventBus() {
    // The isRegistered check means never-registered objects, or repeated calls, skip unregister.
    if (EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().unregister(this)
}

fun initOneSignal() {
    OneSignal.x(UserTagsSender())
}

// Converts using a resolution of 96 dpi
fun toPixels(value: Float, unit: String) =
        convertUnit(unit, value, 96f)

/**
 * The arguments are in the opposite order to toPixels, and toInt truncates toward zero, so 10.9
 * becomes 10.
 */
fun toPixelsInt(unit: String, value: Float) =
        toPixels(value, unit).toInt()
