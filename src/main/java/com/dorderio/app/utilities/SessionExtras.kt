package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.model.SocialAccount
import app.networkcheck.ApiResponse
import app.util.Prefs
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.UnitFilter
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.enumName
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/*
 * The session's helpers that the account, migration and purchase code of this package calls by
 * other names.
 */

/** Keeps the password the user signed in with (see [savePassword]). */
fun saveCredentials(password: String) = savePassword(password)

/** The preferences that hold the user's store orders and purchase state. */
fun getPrefsName(): SharedPreferences = userPrefs

/** The preferences of the signed-in user. */
fun activePrefs(): SharedPreferences = userPrefs

/** A purchase is waiting for the store's answer ("prefsKeyPendingOrderIds"). */
fun hasPendingAction(): Boolean = userPrefs.getStringSet("prefsKeyPendingOrderIds", null)?.isNotEmpty() == true

fun hasGuestSession(): Boolean = isGuestSession

/** The user's plan includes the premium features. */
fun hasPremiumAccess(): Boolean = isPremium

/** Crash reports are not sent while the user turned tracking off. */
fun isCrashReportingAllowed(): Boolean = !isTrackingDisabled()

/** Company members keep their formats as the company set them when old data is ported. */
val isPortingDisabled: Boolean get() = isCompanyUser

/** A store product id without the store variant ("credits.x.1.1" -> "credits.1.1"). */
fun normalizeSku(sku: String, variant: String?): String =
    if (variant.isNullOrEmpty()) sku else sku.replace(".$variant.", ".")

/** The connected social accounts, to be changed and stored again. */
fun getSocialTargets(): MutableList<SocialAccount> = socialTargets.toMutableList()

/** Shows a dialog screen; one that is not [cancellable] closes only by its own buttons. */
fun ToolbarActivity.showDialogFragment(fragment: DialogScreenFragment, cancellable: Boolean = true) {
    fragment.isCancelable = cancellable
    show(fragment, false)
}

/** The language the user chose for the app, if any. */
fun getLanguageOverride(): String? = prefs(null).getString("language_code", null)?.takeIf { it.isNotEmpty() }

/** The country the user chose for the app, if any. */
fun getCountryOverride(): String? = prefs(null).getString("country_id", null)?.takeIf { it.isNotEmpty() }

fun Context?.showUnexpectedError() = showError(this)

/** Micro apps sell only the premium plan of their flavour. */
val isPremiumOnly: Boolean get() = isMicroApp

/** The app has a flavour of its own with its own plan. */
val hasFlavourPlan: Boolean get() = microApp != null

val isSubscriptionActive: Boolean get() = hasActiveSubscription

/** The screens showing the profile read it again. */
fun onUserDetailsFetched() = Event("cmdNotifyProfileChanged").post(0L)

/** Keeps the account's basics from the user details: id, email, name and picture. */
fun saveUserInfo(json: JSONObject) {
    val preferences = prefs(null)
    preferences.edit().apply {
        json.optString("user_id").takeIf { it.isNotEmpty() }?.let { putString("user_id", it) }
        json.optString("email").takeIf { it.isNotEmpty() }?.let { putString("user_email", it) }
        json.optString("nickname").takeIf { it.isNotEmpty() }?.let { putString("username", it.trim()) }
        json.optString("profile_picture").takeIf { it.isNotEmpty() }?.let { putString("profile_picture", it) }
    }.apply()
}

/** The account got a plan without buying in the app (e.g. on the web): the user is told. */
fun showUnlockPrompt(context: Context) = notifyProUnlocked(context)

/** The body of a membership update. */
fun createMembershipBody(json: JSONObject): RequestBody = json.toJsonBody()

/** Stores the measure unit set on the membership once the server accepted it. */
class MembershipPaperUnitCallback(
    private val userPrefs: SharedPreferences,
    private val unitFilter: UnitFilter
) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        if (response.status < 300) {
            Prefs.putString(userPrefs, "paper_measure_unit", unitFilter.enumName)
        }
    }
}

/** The HTTP client uploads start from. */
val baseHttpClient: OkHttpClient get() = okHttpClient

/** Per server environment, so files of the test servers are kept apart. */
val pdfFilePathKeySuffix: String get() = Cache.keySuffix

/** Uploads run without a progress dialog while the app is in the background. */
fun isSilentMode(): Boolean = !isAppInForeground()

val styleSeparator: Regex get() = separatorRegex

/** [px] pixels in [unit] ("px", "in", "cm", "mm", "pt") at [dpi]. */
fun fromPixels(unit: String, px: Float, dpi: Float): Float = when (unit) {
    "in" -> px / dpi
    "cm" -> px / dpi * 2.54f
    "mm" -> px / dpi * 25.4f
    "pt" -> px / dpi * 72f
    else -> px
}

/** The config could not be read; payments cannot be offered now. */
fun onConfigFetchFailed(activity: ToolbarActivity?) {
    writeLogFailure("Config fetch failed before Google Pay")
    activity.showConnectionError()
}

private fun writeLogFailure(message: String) = com.dorderio.core.util.writeLog(Log.WARN, message)

/** The store flavour of the account: the first of its flavours ("prefsKeyFlavors"). */
fun getFlavor(): String? = try {
    userPrefs.getString("prefsKeyFlavors", null)?.let { JSONArray(it) }?.takeIf { it.length() > 0 }?.optString(0)
} catch (t: Throwable) {
    null
}

/** Reads the account's flavours; [handler] gets the answer and the store flavour. */
fun Activity.fetchConfigForFlavor(listener: ((Boolean) -> Unit)?, handler: (JSONObject?, String?) -> Unit) {
    fetchUserDetails(callback = { json ->
        listener?.invoke(json != null)
        handler(json, if (json != null) getFlavor() else null)
    })
}

/** The user finished the first steps of the app (no longer "prefsKeyNew"). */
val isUserOnboarded: Boolean get() = isSignedIn && !userPrefs.getBoolean("prefsKeyNew", false)

/** The pages the user may still import (the credit balance), null when it could not be read. */
fun fetchPageCount(activity: Activity, callback: (Int?) -> Unit) = activity.fetchCredit { callback(it) }

/** Stores the companies of the account ("prefsKeyCompaniesJsonString"); [notify] tells the screens. */
fun setCompaniesFromJson(companies: JSONArray, notify: Boolean) {
    prefs(null).edit().putString("prefsKeyCompaniesJsonString", companies.toString()).apply()
    if (notify) onUserDetailsFetched()
}

/** Reads the account again after its data moved to a newer version. */
fun syncUserAccount() = appContext.fetchUserDetails(refresh = true)

/** An error for a report: its shortened stack trace. */
fun errorJson(stackTrace: String): JSONObject = JSONObject().put("stack_trace", shortenStackTrace(stackTrace))

/** The folder for copies of files picked from other apps. */
val tempFolderName: String get() = "temp_content_uri_folder"

/** Paid plans get their PDFs processed first. */
fun hasPriorityQueue(): Boolean = isPdfPro

/** PDFs of a paid plan are merged at once; others wait for their imports first. */
fun canMergePdfsDirectly(): Boolean = hasEditEverything()

/** The account may not upload or sync (micro apps without a template set, offline mode). */
fun isLimitedAccount(): Boolean = isLimitedMode

/** Posts can be scheduled in this app. */
fun canSchedule(): Boolean = isSchedulingEnabled()

/** The user's credit balance, 0 when credits do not apply. */
fun creditCount(): Int = credits.coerceAtLeast(0)

/** The user's id for session ids and logs. */
fun userIdentifier(): String = userId

/** Push messages follow the session once it starts. */
fun setUpPushNotifications(context: Context) = refreshPushState(context)

fun logUsage(event: String) = sendEvent(event)

/** The support page of a downgrade is read again (the subscription was cancelled). */
fun refreshSupport() = Event("cmdNotifyProfileChanged").post(0L)

/** The WeBrand site's address, checked with the other hosts when feedback is sent. */
val webBrandUrl: String get() = app.resources.EnvironmentConfig.getWebrandUrl()

/** The user allows the app's notifications. */
val pushEnabled: Boolean?
    get() = try {
        androidx.core.app.NotificationManagerCompat.from(appContext).areNotificationsEnabled()
    } catch (t: Throwable) {
        null
    }

/** The locale of [languageCode] in [countryCode]. */
fun localeOf(languageCode: String, countryCode: String?): java.util.Locale =
    parseLocale(languageCode, countryCode) ?: java.util.Locale(languageCode, countryCode.orEmpty())

/** An SVG fitted to [size]: (svg, size, width). */
fun fitSvg(svg: String?, size: Int): Triple<String, com.dorderio.app.model.Size?, Float?> = (svg ?: "").applySvgSize(size)

fun pictureOrNull(sharp: com.pixplicity.sharp.Sharp): com.pixplicity.sharp.SharpPicture? = parseSvg(sharp)

/** The video app opens straight into its editor. */
val isEditorOnlyMode: Boolean get() = isVideoCert

fun currentUnitFilter(): UnitFilter = unitFilter

/** [value] in [unit] as inches at [dpi] (for "px"). */
fun convertToInches(unit: String, value: Float, dpi: Float): Float = when (unit) {
    "px" -> value / dpi
    "cm" -> value / 2.54f
    "mm" -> value / 25.4f
    "pt" -> value / 72f
    else -> value
}

/** [px] at screen density (96 dpi) in [unit]. */
fun convertDimension(px: Float, unit: String): Float = fromPixels(unit, px, 96f)

/** The user details could not be read. */
fun handleUserDetailsFailure(context: Context?) = showError(context)

fun getActiveCompanyId(): Int = activeCompanyId

/** The WeBrand app works with this one on the device. */
fun hasWeBrand(): Boolean = App.WE_BRAND.isInstalled()

val isPdfToolsEnabled: Boolean get() = isPdfEnabled

fun setLocale(locale: java.util.Locale) = setAppLocale(locale)

/** Points the app at the server of [url]; [reloadIfAny] forgets the previous server's caches. */
fun setServerNavigationInternal(url: String, reloadIfAny: Boolean) = setEnvironment(url, reloadIfAny && url.isNotEmpty())

/** The versioned endpoints of [companyId]; [callback] gets success and whether they changed. */
fun fetchApiVersions(context: Context?, companyId: String, callback: (Boolean, Boolean) -> Unit) {
    val original = Prefs.getString(Prefs.getPreferences(null), "prefsKeyVersionedEndpointsCacheFor_${Cache.keySuffix}")
    com.dorderio.app.network.FirestarterK<Any>(
        context, "brand/companies/$companyId/versions.json",
        env = app.resources.EnvironmentConfig.getApiUrl(),
        requestModifier = FetchApiVersionsConfig,
        completion = FetchApiVersionsCallback(original, callback)
    )
}

/** The sizes signed-out users start with; [callback] gets success (nothing else changes). */
fun fetchWithFallback(context: Context, forceRefresh: Boolean, callback: (Boolean, Boolean) -> Unit) =
    fetchStandardSizes(context) { ok -> callback(ok, forceRefresh && ok) }

/** The preferences of the signed-in user. */
fun activeUserPrefs(): SharedPreferences = userPrefs

/** Workspace members take language and country from their company, not from their own details. */
fun localeDetailsDisabled(): Boolean = isCompanyFlow

/** Keeps a locale that could not be saved to the account yet (see [storePendingLocale]). */
fun savePendingLocale(languageCode: String?, countryCode: String?) = storePendingLocale(languageCode, countryCode)

/** Everything the app sells is unlocked: an active pro plus plan or the company's plan. */
val isFullyUnlocked: Boolean get() = isProPlusActive || isCompanyFlow

/** Chinese, Japanese or Korean letters, whose names put the family name first. */
fun containsCjk(text: String): Boolean = text.any {
    when (Character.UnicodeBlock.of(it)) {
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, Character.UnicodeBlock.HIRAGANA, Character.UnicodeBlock.KATAKANA,
        Character.UnicodeBlock.HANGUL_SYLLABLES, Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS -> true
        else -> false
    }
}

/** A user of the design app or of this (certificates) app. */
val isDorderioOrCertUser: Boolean get() = isDorderioCert

/** The user pays through the store: store orders are recorded. */
fun isInAppSubscription(): Boolean = orderIds.isNotEmpty()

/** Files can be converted to PDF in this app. */
fun isConvertEnabled(): Boolean = hasPdfConversion()

/** The promotions of the other apps changed: the screens showing them read them again. */
fun onAdsListUpdated() = Event("cmdAdsListUpdated").post(0L)

/** Shows the limited offer of [offer], if it may show now; true when it did. */
fun Context.showLimitedOffer(offer: com.dorderio.app.model.LimitedOffer?, reason: String, requestCode: Int, flow: String?): Boolean =
    offer?.show(this, requestCode, reason, flow) == true

/** The request body of [json]. */
fun jsonBody(json: JSONObject): RequestBody = json.toJsonBody()

/** Forgets the PDF content stored for the file at [filePath]. */
fun clearPdfContent(filePath: String) {
    java.io.File(filePath).takeIf { it.exists() && it.path.startsWith(appContext.cacheDir.path) }?.delete()
    userPrefs.edit().remove("prefsKeyUrlForPath_$filePath").apply()
}

/** The fragment's activity while it is attached. */
fun androidx.fragment.app.Fragment.getLifecycleActivity(): androidx.fragment.app.FragmentActivity? = activity

/** A short message at the bottom of the screen, in [color], with an optional [actionText] button. */
fun Activity.makeSnackbar(
    text: CharSequence?,
    duration: Int,
    @androidx.annotation.ColorInt color: Int,
    actionText: String?,
    action: (() -> Unit)? = null
): com.google.android.material.snackbar.Snackbar? {
    val root = findViewById<android.view.View>(android.R.id.content) ?: return null
    return com.google.android.material.snackbar.Snackbar.make(root, text ?: "", duration).apply {
        view.setBackgroundColor(color)
        if (actionText != null) setAction(actionText) { action?.invoke() }
        show()
    }
}

/** Adds the objects of [array] that [transform] turns into items to [destination] (see addJsonArrayItems). */
fun <R : Any> addJsonArrayItems(array: JSONArray?, destination: MutableCollection<in R>, transform: (JSONObject) -> R?) {
    array?.addJsonArrayItems(destination, transform)
}
