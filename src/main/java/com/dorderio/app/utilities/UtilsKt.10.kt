package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import app.billing2.MultiTaskRunnable
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.PreferencesManager
import app.util.ThemeUtils
import base.defaultPrefs
import base.editDefault
import base.getJson
import base.getStringValue
import base.putSet
import base.removeKey
import co.ralverio.android.sdk.LokaliseSDK
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.createPickFileIntent
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.parseDoubleLocalized
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.showToastRes
import com.facebook.login.LoginManager
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import com.pixplicity.sharp.Sharp
import app.resources.EnvironmentConfig
import java.io.InputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipInputStream
import logging.logException
import logging.report
import app.model.DocumentVersion
import model.Format
import app.model.FormatGroup
import model.ScheduledPost
import app.model.SocialAccount
import app.model.TimeFormats
import okhttp3.OkHttpClient
import org.json.JSONObject
import svg.SvgPicture

/**
 * Must be assigned before first use, or access throws UninitializedPropertyAccessException.
 */
lateinit var httpClient: OkHttpClient

fun List<FormatGroup>.getPrintableFormats(): List<Format> {
    // The company flow takes every format in group order, unfiltered and unsorted.
    return if (isCompanyFlow)
        asSequence().flatMap { it.formats.asSequence() }.toList()
    else {
        val formats = ArrayList<Format>()

        // Only enabled formats are kept on this path, split by whether their group has an
        // availability limit.
        groupBy { it.hasAvailableUntil() }.mapValues {
            it.value.flatMap { formatGroup ->
                formatGroup.formats.filter { it.hasEnabledFormat() }
            }
        }.let { groups ->
            groups[false]?.let { formats.addAll(it) }
            // Formats from groups with an availability limit are put in front of the others. Any
            // whose unit, width and height are already listed are dropped first.
            groups[true]?.let { prioritized ->
                // Prepended, leaving out sizes that are already listed
                val toAdd = if (formats.isNotEmpty())
                    prioritized.filterNot { format ->
                        formats.any { it.unit == format.unit && it.width == format.width && it.height == format.height }
                    }
                else
                    prioritized

                formats.addAll(0, toAdd)
            }
        }

        // Formats with different units compare as equal, so only formats sharing a unit are
        // ordered among themselves: by width, then by height. For example, 100x80 px comes after
        // 100x50 px and before 200x10 px.
        formats.sortWith(Comparator { p0, p1 ->
            if (p0.unit == p1.unit) {
                val byWidth = p0.width.compareTo(p1.width)
                if (byWidth != 0) byWidth else p0.height.compareTo(p1.height)
            } else
                0
        })
        formats
    }
}

fun String.removeExtension(ext: String?): String =
        if (ext?.isNotEmpty() == true)
            /**
             * Every case-sensitive occurrence of ".ext" is removed, not only a trailing one. For
             * example, "a.pdf.pdf" with "pdf" gives "a". A null or empty ext returns the string
             * unchanged.
             */
            replace(".$ext", "", ignoreCase = false)
        else
            this

fun Context.clearCache() {
    Cache.itemCache.filterKeys { k -> Cache.screenNameParts.any { s -> k.startsWith(s) } }

    fetchCredit(this, null)
}

val recentColors: List<Int>
    get() = userPrefs.getJson("userPrefsKeyRecentColors", object : TypeToken<List<Int>>() {})

fun Activity.showKeyboard(editText: EditText) {
    editText.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity?.unlock(isUnlocked: () -> Boolean, onResult: ((Boolean) -> Unit)?, andDo: () -> Unit) {
    val preferences = userPrefs
    preferences.removeKey("prefsKeyAccountHoldOrderIds")
    preferences.removeKey("prefsKeyCancelledOrderIds")
    preferences.removeKey("prefsKeyCancelledInApp")

    // onResult is only ever called with false here. Success goes through andDo instead.
    updateUserRoles(this, isUnlocked, { _, _ ->
        if (isUnlocked())
            andDo()
        else
            onResult?.invoke(false)
    })
}

fun Context.logout(forceClear: Boolean) {
    if (defaultPrefs(null).getStringValue("prefsKeyEnvironmentOverride").isNotEmpty()) {
        EnvironmentConfig.isProd = true
        EnvironmentConfig.isStaging = false

        Handler(Looper.getMainLooper()).post(MultiTaskRunnable(this, 1))
    }

    // Copied into a LinkedHashSet so the current user can be removed while insertion order is
    // kept.
    val targets = LinkedHashSet(PreferencesManager.getTargets())
    targets.removeAll(arrayOf(userId))
    defaultPrefs(null).putSet(ThemeUtils.getString(core.R.string.key_preference_targets), targets)

    PreferencesManager.run {
        addTargets("")
        preloadAll(this@logout)
    }

    CrashReporter.setUser(null)
    AnalyticsLogger.setUserId(null)

    // Read before the editor runs, because it decides below whether stored credentials survive.
    val rememberMe = defaultPrefs(null).getBoolean("prefsKeyRememberMe", false)

    // commit() writes synchronously, so the cleared state is stored before the push-cancellation
    // event and the Facebook logout.
    editDefault()
            .remove("user_token")
            .remove("user_hash")
            .remove("user_id")
            .remove("userProfileKeyUserIdInCompany")
            .remove("username")
            .remove("profile_picture")
            .remove("userProfileKeyGoogleToken")
            .remove("userProfileKeyFacebookToken")
            .remove("prefsKeyPreSignInLanguageCode")
            .remove("prefsKeyPreSignInCountryCode")
            .remove("language_code")
            .remove("country_id")
            .remove("validated")
            .remove("prefsKeyAvailableActions")
            .remove("prefsKeyCredit")
            .remove("prefsKeyFontLanguage")
            .remove("not_logged_in")
            .remove("offline_mode")
            .remove("prefsKeyLibraryUnlocked")
            .remove("prefsKeyRoles")
            .remove("prefsKeyProPlus")
            .remove("prefsKeyIsPremium295")
            .remove("prefsKeyPdfUnlocked")
            .remove("prefsKeyVideoUnlocked")
            .remove("prefsKeyProUnlocked").apply {
                MicroApp.values().forEach {
                    remove("prefsKeyProUnlockedForApp_${it.name}")
                }
            }.apply {
                // Credentials are kept only when remember-me is set and no forced clear was asked
                // for.
                if (forceClear || !rememberMe)
                    remove("user_email").remove("password").remove("userProfileKeyHashedPassword")
            }
            .remove("prefsKeyPoweredUp")
            .remove("prefsKeyPushRegistered")
            .remove("member_permissions")
            .remove("prefsKeyCompaniesJsonString")
            .remove("prefsKeyEnvironmentOverride")
            .commit()

    Event("cmdCancelPushRegistration").post(0L)

    // A failed Facebook logout is only logged; local sign-out has already happened.
    try {
        LoginManager.getInstance().logOut()
    } catch (e: Throwable) {
        logException(e)
    }
}

fun Activity.pickFontFile() {
    AnalyticsLogger.logEventSimple("Add library Font", true, true)
    showToastRes(R.string.please_select_a_ttf_file)
    // Both pickFontFile variants use request code 9003, which the result handler must match.
    startActivityForResult(createPickFileIntent("*/*", false), 9003)
}

/**
 * Red and blue are swapped and alpha is dropped. For example, 0xFF112233 becomes 0x33 * 65536 +
 * 0x22 * 256 + 0x11 = 0x332211.
 */
fun Int.rgbToBgr(): Int {
    return Color.blue(this) * 65536 +
            256 * Color.green(this) +
            Color.red(this)
}

val socialTargets: List<SocialAccount>
    get() = userPrefs.getJson("prefsKeySocialTargets", object : TypeToken<List<SocialAccount>>() {})

fun Fragment.pickFontFile() {
    AnalyticsLogger.logEventSimple("Add library Font", true, true)
    showFragmentToastRes(R.string.please_select_a_ttf_file)
    startActivityForResult(createPickFileIntent("*/*", false), 9003)
}

/**
 * Copies the entries of assets/business_categories.zip whose name contains "_language" (or "_language_country")
 * to business_categories.json.
 * @return True if a matching entry was found.
 */
fun FragmentActivity.extractBusinessCategories(language: String = locale.getLanguageCode(), withCountry: Boolean = false): Boolean {
    // For example, "_en" or, with the country, "_en_US". The match is case-insensitive and may
    // occur anywhere in the entry name.
    val preferred = if (withCountry) "_${language}_${locale.country}" else "_$language"

    assets.open("business_categories.zip").let { zip ->
        var found = false

        ZipInputStream(zip).use {
            while (true) {
                val entry = it.nextEntry ?: break

                if (entry.name.contains(preferred, ignoreCase = true)) {
                    // Mode 0 truncates the file, so when several entries match, the last one wins.
                    openFileOutput("business_categories.json", 0).use { os ->
                        val b = ByteArray(1024)

                        while (true) {
                            // The zip stream returns -1 at the end of the current entry, not at
                            // the end of the archive.
                            val read = it.read(b)

                            if (read < 0)
                                break

                            os.write(b, 0, read)
                        }
                    }

                    found = true
                }
            }
        }

        return found
    }
}

fun String.parseDimension(): Float? {
    val digits = parseDoubleLocalized()?.toFloat() ?: return null
    // The last two characters are taken as the unit when the string is longer than two characters.
    // For example, "10mm" gives "mm", while "5" falls back to "px". Conversion assumes 96 dpi.
    val unit = if (length > 2) substring(length - 2, length) else "px"
    return convertUnit(unit, digits, 96f)
}

fun parseSvg(sharp: Sharp): SvgPicture? {
    try {
        var inputStream: InputStream? = null

        try {
            inputStream = sharp.c()
            return sharp.d(inputStream)
        } finally {
            // The stream is released even if parsing throws. Any throwable yields null.
            inputStream?.let { sharp.b(it) }
        }
    } catch (e: Throwable) {
        return null
    }
}

fun ToolbarActivity.resendValidationEmail(callback: ((Boolean) -> Unit)?) {
    // With no callback, progress, toasts and errors are shown to the user. With one, the outcome
    // goes to the callback, except that request errors are shown either way.
    if (callback == null)
        showProgress(R.string.processing)

    FirestarterK<JSONObject>(this, "managepdf/sendvalidationemail") { res ->
        if (callback == null)
            dismissDialog()

        // A missing result or any STATUS other than "SUCCESS" counts as failure.
        when (res.result?.optString("STATUS") == "SUCCESS") {
            true -> if (callback != null) callback(true) else showToastRes(R.string.finished)
            else -> {
                showRequestError()
                callback?.invoke(false)
            }
        }
    }
}

fun applyLocale(locale: Locale): Locale? = try {
    val oldLocale = Locale.getDefault()

    // Formatters and SDKs are re-initialised only when language or country change. The new locale
    // is returned then, and null when nothing changed or anything threw.
    if (locale.language != oldLocale.language || locale.country != oldLocale.country) {
        // Update the Lokalise SDK
        LokaliseSDK.setLocale(locale.language, locale.country)

        // Update ThemeUtils
        ThemeUtils.numberFormat = null
        ThemeUtils.numberFormatSymbols = null

        DocumentVersion.dateFormat = DateFormat.getDateInstance()
        DocumentVersion.timeFormat = DateFormat.getTimeInstance()
        ScheduledPost.dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        ScheduledPost.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        // This is the only formatter built from the passed locale; the others use the default
        // locale.
        ScheduledPost.amPmFormat = SimpleDateFormat("a", locale)
        TimeFormats.localTimeFormat = TimeFormats.toUtcTimeFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM))

        // Update OneSignal
        OneSignal.c0(locale.language, null)

        locale
    } else {
        null
    }
} catch (e: Throwable) {
    report(e)
    null
}

/**
 * Converts a pixel value at the given dpi to the given unit; other units return the value unchanged.
 */
fun convertInches(unit: String, value: Float, dpi: Float): Float =
        when (unit) {
            "mm" -> convertInches("cm", value * 10f, dpi)
            "cm" -> convertInches("in", value * 2.54f, dpi)
            "in" -> value / dpi
            "pt" -> convertInches("in", value * 72f, dpi)
            "pc" -> convertInches("in", value * 6f, dpi)

            else -> value
        }

fun String.getYoutubeVideoId(): String? {
    val matcher = Pattern.compile("^(?:https?://)?(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE)
            .matcher(this)

    // Group 1 is the 11-character video id.
    return if (matcher.find()) matcher.group(1)?.takeIf { it.isNotEmpty() } else null
}
