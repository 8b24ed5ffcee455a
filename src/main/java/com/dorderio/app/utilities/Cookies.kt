/*
 * Derives the app name, flavour, product name and micro-app from a fixed build literal. It
 * combines these with the session token, locale and version to fill WebView cookies for each
 * domain that cookieDomains returns. setCookies writes the session cookies, while setEditorCookies
 * adds or clears the editor load cookies for the same domains. logOut tears down the signed-in
 * state in a fixed order: it logs an event, clears caches and tracking data, withdraws privacy
 * consent (which wipes cookies), cancels background services and notifications, and returns to the
 * landing screen. applyPrivacyConsent gates push, Facebook data options and cookie removal on one
 * flag.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.SignIn
import com.dorderio.app.activity.main.LicensePaymentActivity
import app.billing2.AnalyticsLogger
import app.billing2.SessionTracker
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import app.resources.EnvironmentConfig
import ui.getActivity
import com.dorderio.app.utilities.getPrefs
import resources.getString
import app.util.ThemeUtils.getString
import base.remove
import app.util.ThemeUtils
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.certificates.R
import com.dorderio.core.base.Config
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.upperCaseFirst
import com.dorderio.core.util.enumName
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.log
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.parseInteger
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.toUpperUs
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.onesignal.OneSignal
import org.jetbrains.anko.intentFor
import org.json.JSONArray
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL

/**
 * Outside the default flavour, the name is cut at the first capital letter, so "dorderioCert"
 * gives "dorderio".
 */
@JvmField
val appName: String = if (isDefaultFlavour())
    "dorderioCert"
else
    Regex("[A-Z].*").replace("dorderioCert", "")

/**
 * Outside the default flavour this is the remainder after appName, lowercased: "dorderioCert"
 * minus "dorderio" gives "Cert", and then "cert".
 */
@JvmField
val flavour: String = if (isDefaultFlavour())
    "dorderioCert"
else
    "dorderioCert".substring(appName.length).toLowerUs()

/**
 * The checks run in order, so the first matching app check wins; the fallback derives the name
 * from the same build literal through upperCaseFirst.
 */
@JvmField
val productName: String = when {
    isDorderioApp() -> "Dorderio"
    isPdfEditorApp() -> "PDF_Editor"
    isVideoEditorApp() -> "Video_Editor"
    else -> "dorderioCert".upperCaseFirst()
}

/**
 * valueOf throws IllegalArgumentException when no MicroApp constant matches the upper-cased
 * flavour, and that case yields null, so callers must handle a missing micro-app.
 */
@JvmField
val microApp: MicroApp? = try {
    MicroApp.valueOf(flavour.toUpperUs())
} catch (e: IllegalArgumentException) {
    null
}

/**
 * Recomputed on every read, so a changed environment URL takes effect at the next cookie write;
 * callers get a read-only copy of the list.
 */
val cookieDomains: List<String>
    get() {
        val domains = mutableListOf("dorderio.com")

        try {
            // The first entry is overwritten by the host of the configured base URL.
            // "dorderio.com" survives only if that URL is malformed.
            domains[0] = URL(EnvironmentConfig.getWebsiteUrl()).host

            // The We-Brand host and its editor subdomain are added only after the host parses, so
            // a malformed We-Brand URL adds neither, while the first entry has already been
            // replaced by then.
            if (hasWeBrand()) {
                val weBrandHost = URL(EnvironmentConfig.getWebrandUrl()).host
                domains += weBrandHost
                domains += "editor.$weBrandHost"
            }

            log("Set cookies for environments: " + domains.joinToString())
        } catch (e: Throwable) {
            // Only malformed URLs are tolerated and logged; any other failure propagates to the
            // cookie writers, whose own catch blocks then log it.
            if (e !is MalformedURLException)
                throw e

            logThrowable(e, 4)
        }

        return domains.toList()
    }

/**
 * Built fresh on each read; a missing device id becomes "unknown", and the flavour key is written
 * only when flavour is non-empty.
 */
val appInfoJson: JSONObject
    get() = JSONObject()
            .put("platform", "android")
            .put("udid", ThemeUtils.deviceId ?: "unknown")
            .put("app_name", appName)
            .also { put -> flavour.takeIf { it.isNotEmpty() }?.let { put.put("flavour", it) } }

fun Context.logOut(
    flow: LogOutFlow = LogOutFlow.LOGIN_FAILURE,
    fromDelete: Boolean = false
) {
    // Resolved before the block is handed to runDelayed, so the block uses the activity as it was
    // at call time, which may be null.
    val activity = getActivity()

    runDelayed(0L) {
        val logOutFlow = enumName(flow)
        // Precedence is Google, then Facebook, then email; these values are read before
        // resetAppState and logout run further down.
        val lastLoginType = when {
            getPrefs(null).getString("userProfileKeyGoogleToken").isNotEmpty() -> "google"
            getPrefs(null).getString("userProfileKeyFacebookToken").isNotEmpty() -> "facebook"
            hashedPassword.isNotEmpty() -> "email"
            else -> "none"
        }

        AnalyticsLogger.logEventWithFlags(
            "Log out",
            mapOf(
                "flow" to logOutFlow,
                "last_login_type" to lastLoginType
            )
        )

        // The session-end callback needs an activity, so it is skipped for non-activity contexts,
        // while the rest of the cleanup still runs.
        if (activity != null)
            Config.sessionCallbacks?.onSessionEnd(activity, this, false)
        Cache.companies = null
        getPrefs(null).remove("prefsKeyCompaniesJsonString")
        Cache.clearCaches(keepStored = true)
        SessionTracker.pendingEvents = JSONArray()
        SessionTracker.pendingValues.clear()
        Dorderio.badgeCount = 0
        Config.statusBarColor = null
        LicensePaymentActivity.cart.clear()

        // Provider sign-out happens only for an active logout; each provider sits in its own try,
        // so a failure in one still lets the other run.
        if (flow == LogOutFlow.ACTIVE) {
            try {
                GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.oauth_client_id)).requestEmail().build()).signOut()
            } catch (e: Throwable) {
                logThrowable(e, 6)
            }

            try {
                LoginManager.getInstance().logOut()
            } catch (e: Throwable) {
                logThrowable(e, 6)
            }
        }

        // Passing false withdraws consent, which also removes all WebView cookies, including the
        // session cookies written by setCookies.
        applyPrivacyConsent(false)
        resetAppState(fromDelete)
        // The stored session goes; the remembered credentials too when the account was deleted
        logout(fromDelete)
        EditorWebViewer.unloadProject()
        setServerNavigationInternal(getPrefs(null).getString("prefsKeyEnvironmentOverride"), reloadIfAny = true)

        DownloadProjectService.delaySharing = false

        // Services are only told to cancel when they are running or still own a notification
        if (EditorSaveService::class.java.name in NotificationService.runningServices)
            // Unlike the services below, the save service is checked only against running services
            // and gets a plain CANCEL extra rather than the internal cancel-all one.
            startServiceSafely(intentFor<EditorSaveService>("CANCEL" to true).setData(null))

        DownloadProjectService::class.java.name.let { name ->
            if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                startServiceSafely(intentFor<DownloadProjectService>("NotificationService:Internal:CANCEL_ALL" to true))
        }

        PdfExportService::class.java.name.let { name ->
            if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                startServiceSafely(intentFor<PdfExportService>("NotificationService:Internal:CANCEL_ALL" to true))
        }

        // The PDF tool services are considered only when this flag is on; with it off, none of
        // them is told to cancel.
        if (isPdfToolsEnabled) {
            PdfConvertService::class.java.name.let { name ->
                if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                    startServiceSafely(intentFor<PdfConvertService>("NotificationService:Internal:CANCEL_ALL" to true))
            }

            PdfMergeService::class.java.name.let { name ->
                if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                    startServiceSafely(intentFor<PdfMergeService>("NotificationService:Internal:CANCEL_ALL" to true))
            }

            ConvertToPdfService::class.java.name.let { name ->
                if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                    startServiceSafely(intentFor<ConvertToPdfService>("NotificationService:Internal:CANCEL_ALL" to true))
            }
        }

        if (isPdfImportEnabled) {
            PdfImportService::class.java.name.let { name ->
                if (name in NotificationService.runningServices || name in NotificationService.servicesToKillByNotificationId.values)
                    startServiceSafely(intentFor<PdfImportService>("NotificationService:Internal:CANCEL_ALL" to true))
            }
        }

        try {
            // Clears every notification this app has posted, including any left by the services
            // cancelled above; a failure is only logged.
            notificationManager.cancelAll()
        } catch (e: Throwable) {
            logThrowable(e, 6)
        }

        setLocale(defaultLocale)

        // A SignIn activity is already the sign-in screen, so no navigation starts; a null
        // activity is not SignIn and does navigate. CLEAR_TASK with NEW_TASK empties the back
        // stack, and NEW_TASK also lets a non-activity context start the screen. The flow travels
        // as its ordinal, so reordering LogOutFlow changes what the landing screen receives.
        if (activity !is SignIn) {
            startActivity(intentFor<LandingActivity>("argLogOutFlow" to flow.ordinal, "argStartSession" to true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

fun Context.applyPrivacyConsent(consent: Boolean) {
    val context = applicationContext

    // OneSignal is called only when consent is granted: true provides consent and re-enables push
    // through disablePush(false), while false leaves OneSignal's state untouched here.
    if (consent)
        OneSignal.provideUserConsent(consent)

    if (consent)
        OneSignal.disablePush(!consent)

    try {
        // The LDU option is set whatever the consent; advertiser id collection follows consent,
        // and auto-init also stays on when a user email is stored.
        FacebookSdk.setDataProcessingOptions(arrayOf("LDU"))
        FacebookSdk.setAdvertiserIDCollectionEnabled(consent)
        FacebookSdk.setAutoInitEnabled(consent || getPrefs(null).getString("user_email").isNotEmpty())
    } catch (e: Throwable) {
        logThrowable(e, 6)
    }

    // Both reporters are initialised with the application context on every call, and the user id
    // is set on each of them afterwards.
    CrashReporter.initialize(context, reportPreviousCrash = false)
    AnalyticsLogger.initialize(context)
    // Qualified: inside a Context, userId would be the framework's own (Int) user id.
    CrashReporter.setUser(com.dorderio.app.utilities.userId)
    AnalyticsLogger.setUserId(com.dorderio.app.utilities.userId)

    // Without consent all WebView cookies are removed; with a null callback, the caller is not
    // told when the asynchronous removal finishes.
    if (!consent) {
        try {
            CookieManager.getInstance().apply {
                flush()
                setAcceptCookie(true)
                removeAllCookies(null)
            }
        } catch (e: Throwable) {
            logThrowable(e, 6)
        }
    }
}

/**
 * Each domain gets the same set of cookies, one name=value per setCookie call. A failure inside
 * the loop is logged, so domains already processed keep their cookies and later ones get none.
 */
fun setCookies() {
    logVerbose("setCookies called")
    flavour.let { flavour ->
        try {
            CookieManager.getInstance().apply {
                flush()
                setAcceptCookie(true)

                for (domain in cookieDomains) {
                    setCookie(domain, "user_token=$userToken")
                    setCookie(domain, "user_hash=$userHash")
                    setCookie(domain, "app_name=${appName}")
                    flavour.takeIf { it.isNotEmpty() }?.let { setCookie(domain, "flavour=$it") }
                    // Non-default flavours send the literal version. The default flavour shifts
                    // the major number: "4" parses to 4, which is not below 1, so it becomes 6 and
                    // the cookie is "ver=6.8.11". If the major part does not parse, "4.8.11" is
                    // used.
                    setCookie(
                        domain,
                        "ver=${"4.8.11".takeIf { !isDefaultFlavour() }
                            ?: "4.8.11".substringBefore('.', "4.8.11").parseInteger()?.toInt()?.let {
                                "${if (it < 1) it + 3 else it + 2}.${"4.8.11".substringAfter('.')}"
                            } ?: "4.8.11"}"
                    )
                    setCookie(domain, "mobile=android")
                    setCookie(domain, "locale=${locale.getLanguageCode()}")
                    // Written with an empty value on every call.
                    setCookie(domain, "editor_load_base_url_scripts=")
                }
            }
        } catch (e: Throwable) {
            logThrowable(e, 6)
        }
    }
}

/**
 * Writes the editor load cookies for each cookie domain, or clears them when design is null. page
 * is one-based: page 1 reads project.pages[0], while 0 or a page past the end falls through to the
 * size fallback.
 */
fun setEditorCookies(
    design: String?,
    project: Project? = null,
    page: Int = 1,
    src: String? = null,
    size: Size? = null
) {
    logVerbose("Set current editor project $design with cookie")
    try {
        CookieManager.getInstance().apply {
            flush()
            setAcceptCookie(true)

            for (domain in cookieDomains) {
                if (design != null) {
                    // Thumbnail precedence is the project's page first, with src overriding its
                    // own thumbnail URL. Next comes the given size with unit px, which also needs
                    // a non-null src. Otherwise the value is an empty string.
                    val loadThumbnailCookieContent =
                            project?.pages?.getOrNull(page - 1)?.let { mediaInstance ->
                                JSONObject()
                                        .put("src", src ?: mediaInstance.getThumbnailUrlForSize("/344/"))
                                        .put("size", JSONObject()
                                                .put("width", mediaInstance.width)
                                                .put("height", mediaInstance.height)
                                                .put("unit", mediaInstance.unit))
                            } ?: size?.takeIf { src != null }
                            ?.let {
                                JSONObject()
                                        .put("src", src)
                                        .put("size", JSONObject()
                                                .put("width", size.width)
                                                .put("height", size.height)
                                                .put("unit", "px"))
                            } ?: ""
                    val loadViewCookieContent = JSONObject()
                            .put("page", page)
                    val loadCookieContent = JSONObject()
                            .put("design", design)

                    // The JSON text is embedded directly as the cookie value, with no further
                    // encoding.
                    val loadThumbnailCookie = "editor_load_thumbnail=$loadThumbnailCookieContent"
                    val loadViewCookie = "editor_load_view=$loadViewCookieContent"
                    val loadCookie = "editor_load=$loadCookieContent"

                    log(loadThumbnailCookie)
                    log(loadViewCookie)
                    log(loadCookie)

                    setCookie(domain, loadThumbnailCookie)
                    setCookie(domain, loadViewCookie)
                    setCookie(domain, loadCookie)
                } else {
                    // All three editor cookies are written through this single string in one
                    // setCookie call.
                    setCookie(domain, "editor_load=;editor_load_view=;editor_load_thumbnail=")
                }
            }
        }
    } catch (e: Throwable) {
        logThrowable(e, 6)
    }
}

fun resetEditorCookies() {
    // Takes the null-design branch of setEditorCookies for every cookie domain.
    setEditorCookies(design = null)
}
