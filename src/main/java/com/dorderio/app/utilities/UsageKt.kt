/*
 * Collects app-wide account, entitlement, company and locale state, most of it read fresh on each
 * access from shared preferences: the global store prefs(null) and the per-user store userPrefs.
 * The entitlement flags build on one another, with isCompanyFlow, isPremium and isAccountOnHold
 * feeding most of them. Company identity comes from activeCompanyId through companyFlavor.
 * sendEvent merges each analytics event with earlier failed ones under a lock on PendingAnalytics,
 * posts the batch in the background, and then clears or requeues based on the response.
 * showCompanyLogo shows the active company's logo, rendering SVGs from a file cache or a download
 * and loading other formats through the image loader, and can refresh a launcher shortcut for that
 * company.
 */
@file:JvmName("UsageKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import app.resources.EnvironmentConfig
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import base.appPackageName
import app.util.ThemeUtils.getString
import base.cacheFolder
import base.carrierName
import app.util.ThemeUtils.getDimensionPixels
import resources.dpToPx
import base.getBoolean
import base.getInt
import com.dorderio.core.util.getJson
import app.util.getLong
import resources.getString
import base.getStringSet
import com.dorderio.app.utilities.prefs
import app.util.putBoolean
import base.putInt
import base.putLong
import app.util.putString
import base.remove
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Media
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.editor.isEditorFeatureSupported
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.contains
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.titleCase
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.toast
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpDrawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import config.shortcutUpdateInterval
import app.model.Company
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import logging.detectedCountryCode

import logging.logDebug
import com.dorderio.core.util.logError
import helpers.logInfo
import logging.logWarning
import util.warn
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import text.decodePassword
import security.encodePassword
import analytics.Analytics
import shared.PendingAnalytics
import shared.flavorParts
import http.closeConnection
import tools.hashPassword
import app.search.AppUtils.isOnline

/**
 * Keyed by the current userId, so every value read through this store follows whichever user id
 * the global store holds at the moment of access.
 */
val userPrefs: SharedPreferences get() = prefs(userId)

val isCautious: Boolean get() = prefs(null).getBoolean("cautious")

val Activity.languageAndCountry: Pair<String, String>
    get() {
        // Language is taken in this order: the intent's "language_code" extra, then the stored
        // languageCode but only in offline mode, then the system locale.
        val language = intent.getStringExtra("language_code")
            ?: (if (isOfflineMode) languageCode else null)
            ?: systemLocale.let {
                // An English system locale becomes "en_us" only when the app's colors string
                // resource reads "Colors"; every other locale is converted through
                // getLanguageCode.
                if (it.language == Locale.ENGLISH.language && applicationContext.getString(R.string.colors) == "Colors")
                    "en_us" else it.getLanguageCode()
            }
        // Country is taken from the intent's "country_code" extra, then the detected country code
        // for this activity, then the system locale's country.
        val country = intent.getStringExtra("country_code")
            ?: detectedCountryCode(this)
            ?: systemLocale.country
        return Pair(language, country)
    }

/**
 * Reads as false outside company flow whatever is stored, and defaults to true in company flow
 * when nothing is stored. Outside company flow the setter does nothing, so no event is logged and
 * nothing is saved.
 */
var isShowingCompanyAssets: Boolean
    get() = isCompanyFlow && userPrefs.getBoolean("prefsKeyShowCompanyAssets", true)
    set(value) {
        if (isCompanyFlow) {
            Analytics.logEvent(
                "Switched brand assets context",
                mapOf("context" to if (value) "company" else "user")
            )
            userPrefs.putBoolean("prefsKeyShowCompanyAssets", value)
        }
    }

val workspaceIdsWithShared: List<Long>
    get() {
        // A shared id of 0 counts as absent. For example, workspaceIds [4, 9] with shared id 12
        // gives [4, 9, 12]; duplicates are not removed.
        val workspaceId = sharedWorkspaceId
        return if (workspaceId != null && workspaceId != 0L)
            workspaceIds + listOf(workspaceId)
        else workspaceIds
    }

val isAnyAppProUnlocked: Boolean
    get() {
        // Each MicroApp has its own flag under "prefsKeyProUnlockedForApp_" followed by its enum
        // name; one set flag is enough.
        return MicroApp.values().any { prefs(null).getBoolean("prefsKeyProUnlockedForApp_${it.name}") }
    }

val proUnlockedApps: ArrayList<MicroApp>
    get() = MicroApp.values().filterTo(ArrayList()) {
        // Uses the same per-app key pattern as isAnyAppProUnlocked and keeps enum declaration
        // order.
        prefs(null).getBoolean("prefsKeyProUnlockedForApp_${it.name}")
    }

var firebaseToken: String?
    get() = prefs(null).getString("prefsKeyFirebaseToken", null)
    set(value) {
        // A null or empty token removes the key instead of storing an empty string, so the getter
        // then returns null; sendEvent treats null as the signal to fetch a new token.
        if (!value.isNullOrEmpty()) prefs(null).putString("prefsKeyFirebaseToken", value)
        else prefs(null).remove("prefsKeyFirebaseToken")
    }

/**
 * Requires sign-in. It is false for a video cert build, and false when PDF editing is unavailable
 * and the user is neither a PDF nor a Dorderio user.
 */
val canShowUpgradePrompt: Boolean
    get() = !(!canUsePdfEditing && !isPdfOrDorderioUser || isVideoCert) && isLoggedIn

val isPoweredUp: Boolean
    get() = canUsePdfEditing || hasAdvancedFeatures || prefs(null).getBoolean("prefsKeyPoweredUp") || isAnyAppProUnlocked

val isWattMicroApp: Boolean
    get() = microApp == MicroApp.WATT

val isShutterstockEnabled: Boolean
    get() = prefs(null).getBoolean("prefsKeyShutterstockEnabled", true) && currentCompany.hasShutterstock

/**
 * Never true in production environments.
 */
val isLogoMicroApp: Boolean get() = !EnvironmentConfig.isProduction && isMicroApp && microApp == MicroApp.LOGO

val userHash: String
    get() = prefs(null).getString("user_hash")

val userId: String
    get() = prefs(null).getString("user_id")

val userToken: String
    get() = prefs(null).getString("user_token")

val userIdInCompany: Long
    get() = prefs(null).getLong("userProfileKeyUserIdInCompany")

val isLoggedIn: Boolean
    get() = prefs(null).getBoolean("not_logged_in")

val isOfflineMode: Boolean
    get() = prefs(null).getBoolean("offline_mode")

val creditsEnabled: Boolean
    get() = prefs(null).getBoolean("prefsKeyEnableCredits")

/**
 * -1 means credits do not apply, because credits are disabled or the user is not signed in.
 * Otherwise the stored count is clamped at zero, so a stored -3 reads as 0.
 */
val credits: Int
    get() = if (creditsEnabled && isLoggedIn) max(0, prefs(null).getInt("prefsKeyCredit")) else -1

val oneSignalUserId: String?
    get() = OneSignal.getDeviceState()?.userId

/**
 * Builds and posts one analytics event. Skipped events return at once, and signed-out users only
 * get a log line. With no stored push token, it first asks Firebase Messaging for one, stores it,
 * and re-sends only if the same user is still current, so a sign-out or account switch in between
 * drops the event. With a token, the event is added to a copy of the pending batch and posted in
 * the background.
 */
fun sendEvent(
    event: String,
    attributes: Map<String, Any>? = null,
    metrics: Map<String, Any>? = null,
    extraEndpointAttributes: MutableMap<String, Any>? = null
) {
    if (isEventSkipped(event)) {
        logDebug("Analytics event not created (skipped): $event")
        return
    }
    // Captured before any asynchronous work so that the token callback can tell whether the user
    // changed meanwhile.
    val currentUserId = userId
    val pushToken = firebaseToken
    // The session values are read under the same lock that guards the pending queue, each in its
    // own synchronized block.
    val (id, startTime, endTime) = Triple(
        synchronized(PendingAnalytics) { prefs(null).getString("prefsKeySessionId") },
        synchronized(PendingAnalytics) { prefs(null).getLong("prefsKeySessionStart") },
        synchronized(PendingAnalytics) { prefs(null).getLong("prefsKeySessionEnd") }
    )
    if (!isLoggedIn) {
        logDebug("Analytics event not created (not signed in): $event")
    } else if (pushToken != null) {
        PendingAnalytics.doAsync {
            // Building, sending and the queue edits below all hold the PendingAnalytics lock. The
            // toString round-trip makes a copy, so pruning the copy leaves PendingAnalytics.events
            // untouched until the response arrives.
            synchronized(PendingAnalytics) {
                val events =
                    if (PendingAnalytics.events.length() > 0) JSONArray(PendingAnalytics.events.toString())
                    else JSONArray()

                // The event carries a type plus attributes, metrics and an optional session
                // object.
                val joEvent = JSONObject().put("type", event)
                val attributesJson = JSONObject()
                    .put("platform", "android")
                    .put("platform_version", Build.VERSION.RELEASE)
                    .put("make", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("timezone", TimeZone.getDefault().id)
                    .put("locale", appLocale.toString())
                    .put("carrier", carrierName ?: "unknown")
                    .put("app_version_name", "4.8.11")
                    .put("app_version_code", 526)
                    .put("app_package_name", appPackageName.removeSuffix(".debug"))
                    .put("app_title", getString(R.string.app_name))
                // Caller attributes are put after the defaults, so a caller key such as "locale"
                // replaces the device value.
                attributes?.forEach { (name, value) -> attributesJson.put(name, value) }
                joEvent.put("attributes", attributesJson)

                // Caller metrics can likewise replace the default timestamp.
                val metricsJson = JSONObject().put("timestamp", System.currentTimeMillis())
                metrics?.forEach { (name, value) -> metricsJson.put(name, value) }
                joEvent.put("metrics", metricsJson)

                // The session block is added only when a session id is stored. Duration uses now
                // minus start while the end is 0, and end minus start when the end is later. For
                // example, start 1000 and end 4000 give 3000; an end before the start gives no
                // duration.
                if (id.isNotEmpty()) {
                    val sessionJson = JSONObject().put("id", id)
                    if (startTime > 0L)
                        sessionJson.put("start_timestamp", startTime)
                    if (endTime > 0L)
                        sessionJson.put("stop_timestamp", endTime)
                    if ((endTime == 0L || endTime > startTime) && startTime > 0L)
                        sessionJson.put("duration", (if (endTime <= 0L) System.currentTimeMillis() else endTime) - startTime)
                    joEvent.put("session", sessionJson)
                }

                // Pending events that are no longer tracked are dropped before resending
                for (i in (0 until events.length()).reversed())
                    // Indexes are walked from last to first so that removing one does not shift
                    // those still to be checked. The skip rules in force now apply, so a config
                    // change can drop events queued earlier.
                    if (isEventSkipped(events.getJSONObject(i).getString("type")))
                        events.remove(i)

                // Oldest events are removed until 99 remain, so the new event makes at most 100.
                // For example, 120 pending events become 99, then 100.
                while (events.length() >= 100)
                    events.remove(0)

                events.put(joEvent)

                val endpoints = JSONArray()
                // The endpoint is addressed by the push token captured at the start of the call.
                val endpointJson = JSONObject().put("channel", "CUSTOM").put("address", pushToken)
                val endpointAttributesJson = JSONObject()
                endpointAttributesJson.put("Platform", "android")
                endpointAttributesJson.put("PlatformVersion", Build.VERSION.RELEASE)
                endpointAttributesJson.put("Make", Build.MANUFACTURER)
                endpointAttributesJson.put("Model", Build.MODEL)
                endpointAttributesJson.put("Timezone", TimeZone.getDefault().id)
                endpointAttributesJson.put("Locale", appLocale.toString())
                endpointAttributesJson.put("Carrier", carrierName ?: "unknown")
                endpointAttributesJson.put("AppVersion", "4.8.11")
                endpointAttributesJson.put("AppVersionCode", 526)
                endpointAttributesJson.put("AppPackageName", appPackageName.removeSuffix(".debug"))
                // firebaseToken is read again here. Opt-out is "NONE" only when a token exists and
                // pushEnabled is exactly true; false or null gives "ALL".
                endpointAttributesJson.put("OptOut", if (firebaseToken != null && pushEnabled == true) "NONE" else "ALL")
                // Endpoint attributes saved from earlier failures are applied first, then this
                // call's extras, which win on equal names.
                for ((name, value) in PendingAnalytics.endpointAttributes)
                    endpointAttributesJson.put(name, value)
                extraEndpointAttributes?.forEach { (name, value) -> endpointAttributesJson.put(name, value) }
                endpointJson.put("attributes", endpointAttributesJson)
                endpoints.put(endpointJson)

                val joParams = JSONObject().put("events", events).put("endpoints", endpoints)
                FirestarterK<Any>(
                    null, "business/event", jsonRequestBody(joParams), EnvironmentConfig.getApiUrl(), !isLoggedIn, quiet = true
                ) {
                    // Any status below 300 counts as success. The pending events and saved
                    // endpoint attributes are cleared because their contents went out in this
                    // batch.
                    if (it.status < 300) {
                        synchronized(PendingAnalytics) {
                            if (PendingAnalytics.events.length() > 0)
                                PendingAnalytics.events = JSONArray()
                            if (PendingAnalytics.endpointAttributes.isNotEmpty())
                                PendingAnalytics.endpointAttributes.clear()
                            logDebug("Analytics event created: $event, response ${it.status} ")
                        }
                    } else {
                        synchronized(PendingAnalytics) {
                            // A 403 while signed out is logged only as info; other failures are
                            // warnings.
                            if (!isLoggedIn && it.status == 403)
                                logInfo("Analytics event failed: $event, response ${it.status} ${it.body}")
                            else
                                logWarning("Analytics event failed: $event, response ${it.status} ${it.body}")
                            // Kept so that it is sent along with the next event
                            PendingAnalytics.events.put(joEvent)
                            // On failure, only this event is appended. Older pending events stay
                            // in the queue because only the copy was pruned, and the next send
                            // trims the copy to 100 again.
                            if (!extraEndpointAttributes.isNullOrEmpty())
                                PendingAnalytics.endpointAttributes.putAll(extraEndpointAttributes)
                        }
                    }
                }
            }
        }
    } else {
        // If the token fetch fails or returns an empty token, the event is dropped silently.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (!token.isNullOrEmpty()) {
                firebaseToken = token
                if (currentUserId == userId)
                    sendEvent(event, attributes, metrics, extraEndpointAttributes)
            }
        }
    }
}

val hasBusinessRole: Boolean
    get() = prefs(null).getStringSet("prefsKeyRoles").let {
        // Any one of the three role strings is enough.
        it.contains("ROLE_BUSINESS") || it.contains("ROLE_ENTERPRISE") || it.contains("ROLE_ULTIMATE")
    }

val isProPlus: Boolean get() = prefs(null).getBoolean("prefsKeyProPlus")
/**
 * An account hold cancels Pro Plus even when the flag is set.
 */
val isProPlusOnly: Boolean get() = isProPlus && !isAccountOnHold
val isPremium: Boolean get() = isProPlus || prefs(null).getBoolean("prefsKeyIsPremium295")
val isProUnlocked: Boolean get() = prefs(null).getBoolean("prefsKeyProUnlocked")
val isProUnlockedActive: Boolean get() = prefs(null).getBoolean("prefsKeyProUnlocked") && !isAccountOnHold

/**
 * && binds tighter than ||, so company flow grants this regardless of hold status, while Premium
 * counts only without a hold.
 */
val hasActiveSubscription: Boolean get() = isCompanyFlow || isPremium && !isAccountOnHold
val hasProPlusAccess: Boolean get() = isCompanyFlow || isProPlusOnly
/**
 * Company flow is enough; otherwise Premium or the PDF unlock counts, and only without a hold.
 */
val isPdfPro: Boolean get() = isCompanyFlow || (isPremium || isPdfUnlocked) && !isAccountOnHold

/**
 * Same pattern: company flow, or the stored library flag without a hold.
 */
val isLibraryUnlocked: Boolean get() = isCompanyFlow || prefs(null).getBoolean("prefsKeyLibraryUnlocked") && !isAccountOnHold

val orderIds: Set<String> get() = userPrefs.getStringSet("prefsKeyOrderIds")

val isAccountOnHold: Boolean
    get() {
        // Without the hold key the user's orders are not read at all.
        if (!userPrefs.contains("prefsKeyAccountHoldOrderIds")) return false
        val ids = orderIds
        // True when any held order id belongs to this user. For example, orders {a, b} with held
        // {b} give true, and held {c} gives false.
        return userPrefs.getStringSet("prefsKeyAccountHoldOrderIds").any { it in ids }
    }

/**
 * Always false for Premium users, so this flag counts only a separate PDF unlock; isVideoUnlocked
 * below follows the same rule.
 */
val isPdfUnlocked: Boolean get() = !isPremium && prefs(null).getBoolean("prefsKeyPdfUnlocked")

val isVideoUnlocked: Boolean get() = !isPremium && prefs(null).getBoolean("prefsKeyVideoUnlocked")

val hasFreePdfDownloads: Boolean
    get() = isPdfPro || prefs(null).getBoolean("prefsKeyFreePdfDownloads") &&
            (isLibraryUnlocked || userPrefs.getBoolean("prefsKeyUnlockedImageSearch"))

/**
 * Defaults to allowing imports when nothing is stored.
 */
val isFreePdfImports: Boolean get() = isPdfPro || prefs(null).getBoolean("prefsKeyFreePdfImports", true)
val canUsePdfEditing: Boolean get() = isPdfCert || isDorderioCert && !isMicroApp
val isPdfOrDorderioUser: Boolean get() = isPdfCert || isDorderioCert && !isMicroApp
val hasAdvancedFeatures: Boolean
    get() = isCompanyFlow ||
            (isPremium || isPdfUnlocked || isVideoUnlocked || isProUnlocked) && !isAccountOnHold

val hasProAccess: Boolean
    get() = hasAnyAppAccess && (hasActiveSubscription || isProUnlockedActive ||
            prefs(null).getBoolean("prefsKeyProUnlockedForApp_SOMP"))

val hasProForApp: Boolean
    get() = isPdfCert && (isPdfUnlocked || isPremium) || isVideoCert && (isVideoUnlocked || isPremium) ||
            isDorderioCert && isPremium || isMicroApp && isProUnlocked || isBackgroundRemoverUnlocked && isProPlus

val hasUnlockedFeatures: Boolean
    get() = !isLoggedIn && !isOfflineMode || isCompanyFlow || hasActiveSubscription || isProUnlockedActive ||
            isPdfCert && isPdfUnlocked && !isAccountOnHold || isVideoCert && isVideoUnlocked ||
            isMicroApp && prefs(null).getBoolean("prefsKeyPoweredUp")

val isProPlusActive: Boolean
    get() = isProPlusOnly && (!hasCompanies || userPrefs.getLong("prefsKeySubscriptionExpiration") > System.currentTimeMillis())

val isVideoOrDorderioApp: Boolean
    get() = isVideoCert || isDorderioCert && (!isMicroApp || microApp == MicroApp.SOMP)

/**
 * Reads as (micro app and not a grids template) or offline mode.
 */
val isLimitedMode: Boolean get() = isMicroApp && !isGridsTemplate || isOfflineMode

val isDorderioCert: Boolean
    get() = "dorderioCert".startsWith("dorderio")

val isVideoCert: Boolean
    get() = "dorderioCert".startsWith("video")

val isPdfCert: Boolean
    get() = "dorderioCert".startsWith("pdf")

val isBackgroundRemoverUnlocked: Boolean
    get() = "dorderioCert".startsWith("backgroundRemover")

val isBackgroundRemoverEnabled: Boolean
    get() {
        val company = currentCompany
        // The default company (id 1) is checked under plan "pro". The config's background_remover
        // object must map that plan to true, so a missing config or a null plan gives false.
        val plan = if (company.id == 1) "pro" else company.plan
        return company.hasBackgroundRemover && plan != null &&
                Dorderio.config?.optJSONObject("background_remover")?.optBoolean(plan) == true
    }

val isBackgroundRemoverFree: Boolean
    get() = if (isBackgroundRemoverUnlocked) true else Dorderio.config?.optJSONObject("background_remover")?.optBoolean("free") == true

val isPrintEnabled: Boolean
    get() = !isVideoCert && Dorderio.config?.optJSONObject("print")?.optBoolean("enabled") != false

val isAutomationEnabled: Boolean
    get() = Dorderio.config?.optJSONObject("templates")?.optJSONObject("automation")?.let {
        it.optBoolean("enabled_android") &&
                (!isCompanyFlow || it.optJSONArray("disabled_domains")?.contains(currentCompanyOrNull?.defaultTheme ?: "") != true)
    } == true

val isAutomationEnabledForApp: Boolean
    get() = isAutomationEnabled && (!(isDorderioCert && isMicroApp) ||
            Dorderio.config?.optJSONObject("templates")?.optJSONObject("automation")?.optBoolean("enabled_android_$flavor") == true)

val isAnimationEnabled: Boolean
    get() = currentCompany.hasAnimation && Dorderio.config?.optJSONObject("animation")?.optBoolean("enabled", !EnvironmentConfig.isProduction) ==
            true && isEditorFeatureSupported("animation")

val hasFreeTemplates: Boolean
    get() = Dorderio.config?.optJSONObject("templates")?.optJSONArray("free_templates")
        ?.contains(if (isMicroApp) flavor else "dorderioCert") == true

val flavorGenerator: String
    get() = if (isDorderioCert && !isMicroApp &&
        userPrefs.getJson("prefsKeyFlavors", object : TypeToken<List<String>>() {}).contains("watt")
    ) "wattpad" else ""

/**
 * Company users get "1"; everyone else gets the active company id as text.
 */
val companyIdOrFlavor: String get() = (if (isCompanyUser) 1 else activeCompanyId).toString()

/**
 * Any company id other than 1 becomes its number. For id 1, the WATT micro app uses its first
 * flavor part, which must not be null, and every other app uses "dorderio".
 */
val companyFlavor: String
    get() {
        val companyId = activeCompanyId
        return when {
            companyId != 1 -> companyId.toString()
            isWattMicroApp -> flavorParts()!!.first()
            else -> "dorderio"
        }
    }

val isCompanyFlow: Boolean
    get() {
        // Example: active id 57 gives key "57", which is company flow unless the first flavor part
        // is "57". Id 1 outside the WATT app gives "dorderio", which is not company flow.
        val companyKey = companyFlavor
        // Company flow means the active company key is neither the default ("dorderio" or "1") nor
        // the app's own first flavor part.
        return companyKey != "dorderio" && companyKey != "1" && companyKey != flavorParts()?.first()
    }

val isCompanyUser: Boolean
    get() {
        // Reached only outside company flow, so this is true only when the key equals the first
        // flavor part and is not "dorderio".
        if (isCompanyFlow) return false
        // Example: in the WATT app with id 1, the key is the first flavor part, so the user counts
        // as a company user unless that part is "dorderio" or "1".
        val companyKey = companyFlavor
        return companyKey != "dorderio" && companyKey != "1"
    }

/**
 * Checks only the last flavor part; a null flavorParts result gives false.
 */
val isGridsTemplate: Boolean get() = flavorParts()?.lastOrNull() == "grids"

val isGridsOrCompanyUser: Boolean get() = isGridsTemplate || isCompanyUser

val userAgent: String
    get() = "DorderioApp/1.0 (Android;${Build.VERSION.RELEASE}) ${titleCase(if (isMicroApp) flavor else "dorderioCert")}/4.8.11"

val hasAnyAppAccess: Boolean
    get() = (isCompanyFlow || isDorderioCert && (!isMicroApp || microApp == MicroApp.SOMP) ||
            isBackgroundRemoverUnlocked) && App.values().any { it.isAvailable() }

/**
 * The match is case-sensitive.
 */
val isDebugBuild: Boolean get() = appPackageName.endsWith(".debug", false)

val debugSuffix: String get() = if (isDebugBuild) ".debug" else ""

val workspaceIds: List<Long>
    get() = userPrefs.getJson("prefsKeyMemberOfWorkspaces", object : TypeToken<List<Long>>() {})

val sharedWorkspaceId: Long?
    get() = if (userPrefs.contains("prefsKeySharedWorkspaceId")) userPrefs.getLong("prefsKeySharedWorkspaceId") else null

/**
 * A stored non-empty companies JSON is enough, even outside company flow.
 */
val hasCompanies: Boolean get() = prefs(null).getString("prefsKeyCompaniesJsonString").isNotEmpty() || isCompanyFlow

val isMicroApp: Boolean get() = microApp != null

val isGuestLibraryAllowed: Boolean
    get() = if (isLoggedIn) isLibraryUnlocked
    else Dorderio.config?.optJSONObject("guest_mode")?.optBoolean("free_library") == true

val activeCompanyId: Int
    get() {
        // Falls back to 1 when the key is missing, or when the read throws, for example if the
        // value was stored under another type; the error is logged.
        var companyId = 1
        try {
            companyId = userPrefs.getInt("prefsKeyActiveCompany", 1)
        } catch (t: Throwable) {
            logError(t)
        }
        return companyId
    }

val currentCompanyOrNull: Company?
    get() {
        val companyId = activeCompanyId
        // Id 1 is the built-in default and has no stored company object.
        if (companyId == 1) return null
        val company = try {
            // A stored "{}" is treated as missing. A parse failure is logged and falls through to
            // the cached company list, and the result is null if no cached company has this id.
            prefs(null).getString("prefsKeyCompanyByIdFor_$companyId", null)
                ?.takeIf { it != "{}" }
                ?.let { fromJson(it, object : TypeToken<Company>() {}, "") }
        } catch (t: Throwable) {
            logError(t)
            null
        }
        return company ?: Cache.getCompanies()?.firstOrNull { it.id == companyId }
    }

/**
 * Never null: the synthesized default company fills in.
 */
val currentCompany: Company get() = currentCompanyOrNull ?: defaultCompany

val defaultCompany: Company
    get() {
        val roles = prefs(null).getStringSet("prefsKeyRoles")
        // Missing config sections give empty model lists.
        val models = Dorderio.config?.optJSONObject("shutterstock")?.optJSONObject("models")
        val proModels: Collection<String> = models?.optJSONArray("pro")?.toString()
            ?.let { fromJson(it, object : TypeToken<List<String>>() {}, "") } ?: emptySet()
        val companyModels: Collection<String> = models?.optJSONArray("company")?.toString()
            ?.let { fromJson(it, object : TypeToken<List<String>>() {}, "") } ?: emptySet()
        // Company models come first and pro models last, so lastOrNull prefers a pro model. For
        // example, company [a] and pro [b, c] where the roles allow a and b give plan b; if
        // nothing is allowed, the plan is null.
        val allModels = companyModels + proModels
        val company = Company(1, "Dorderio", "dorderio", null, null, null, null, true, true, true, true, true)
        company.plan = allModels.lastOrNull { company.canUse(it, roles) }
        return company
    }

val systemLocale: Locale
    get() = (if (Build.VERSION.SDK_INT < 24) Resources.getSystem()?.configuration?.locale
    else Resources.getSystem()?.configuration?.locales?.get(0))
        ?: Locale.getDefault()
        ?: Locale.US

val appLocale: Locale
    get() = languageCode?.let { localeOf(it, countryCode) } ?: Locale.getDefault() ?: systemLocale

/** Country code that takes precedence over the app locale's country */
var countryCode: String? = null
    get() = field ?: if (isLoggedIn)
        /**
         * A value assigned to the field wins. Signed-in users then fall back through user details,
         * the pending per-user code and the stored "country_id"; signed-out users read only the
         * pre-sign-in key.
         */
        Cache.userDetails?.get("country_code")?.firstOrNull()
            ?: userPrefs.getString("prefsKeyPendingCountryCode", null)
            ?: prefs(null).getString("country_id", null)
    else prefs(null).getString("prefsKeyPreSignInCountryCode", null)

val languageCode: String?
    get() = if (isLoggedIn)
        Cache.userDetails?.get("language_code")?.firstOrNull()
            ?: userPrefs.getString("prefsKeyPendingLanguageCode", null)
            ?: prefs(null).getString("language_code", null)
    else prefs(null).getString("prefsKeyPreSignInLanguageCode", null)

fun isEventSkipped(event: String): Boolean =
    event.equals("eventOnActivityResumed", true) || !event.contains('_') &&
            Dorderio.config?.optJSONObject("analytics")?.optJSONArray("pinpoint_events")
                ?.let { !it.contains(event) } == true

fun setActiveCompany(companyId: Int, cached: Boolean) {
    // Written first because isCompanyFlow, used for the log below, reads the active id.
    userPrefs.putInt("prefsKeyActiveCompany", companyId)
    if (companyId == 1)
        Cache.memberPermissions = null
    // The format caches survive only when switching to id 1 with cached set; every other switch
    // empties them.
    if (!cached || companyId != 1) {
        Cache.formats = emptyList()
        Cache.moreFormats = emptyList()
    }
    // Both brand kit caches are cleared on every switch.
    BrandKitContext.companyCache().clear()
    BrandKitContext.userCache().clear()
    if (isCompanyFlow)
        logDebug("USING APP IN COMPANY FLOW, COMPANY ID $companyId")
    else
        logDebug("USING APP AS PERSONAL USER")
}

fun getWeeklyFreeTrial(withIntro: Boolean): Int =
    if (withIntro) prefs(null).getInt("weeklyFreeTrialFallback", 0) else prefs(null).getInt("weeklyFreeTrial", 0)

fun getMonthlyFreeTrial(withIntro: Boolean): Int =
    if (withIntro) prefs(null).getInt("monthlyFreeTrialFallback", 0) else prefs(null).getInt("monthlyFreeTrial", 0)

fun getAnnualFreeTrial(withIntro: Boolean): Int =
    if (withIntro) prefs(null).getInt("annualFreeTrialFallback", 7) else prefs(null).getInt("annualFreeTrial", 7)

fun assertUserIsOnline(activity: ToolbarActivity?, forceOffline: Boolean, retry: () -> Unit): Boolean {
    // forceOffline skips the network check and always shows the alert.
    if (!forceOffline && isOnline(activity)) {
        logDebug("Online check: ONLINE")
        return true
    }
    logDebug("Online check: OFFLINE")
    // With a null activity, no alert appears and the call still returns false; retry runs only
    // when the user taps the retry button.
    activity?.alertCompat(R.string.please_check_your_connection, null) {
        positiveButton(R.string.retry) { retry() }
    }.showAlertDialog()
    return false
}

fun notifyIfOffline(context: Context?): Boolean {
    // True means the caller should stop: a null context counts as offline but shows no toast.
    if (context == null) return true
    if (isOnline(context)) {
        logDebug("Online check: ONLINE")
        return false
    }
    logDebug("Online check: OFFLINE")
    toast(context, R.string.please_check_your_connection)
    return true
}

val unitFilter: UnitFilter
    get() = Cache.getUnitFilter() ?: try {
        val unit = userPrefs.getString("paper_measure_unit")
        if (unit.isNotEmpty()) UnitFilter.valueOf(unit.toUpperUs())
        else UnitFilter.values().first()
    } catch (t: Throwable) {
        logError(t)
        UnitFilter.values().first()
    }

val hashedPassword: String
    get() = prefs(null).getString("userProfileKeyHashedPassword").let {
        if (it.isEmpty()) decodePassword(prefs(null).getString("password")) else it
    }

fun savePassword(password: String) {
    val preferences = prefs(null)
    // The encoded password is kept only when remember-me is on. The hash is stored whenever
    // hashPassword returns non-null, and an empty password clears both keys.
    if (password.isNotEmpty()) {
        if (preferences.getBoolean("prefsKeyRememberMe", false))
            preferences.putString("password", encodePassword(password))
        else
            preferences.remove("password")
        val hashed = hashPassword(password)
        if (hashed != null) preferences.putString("userProfileKeyHashedPassword", hashed)
        else preferences.remove("userProfileKeyHashedPassword")
    } else {
        preferences.remove("password")
        preferences.remove("userProfileKeyHashedPassword")
    }
}

val userFirstName: String
    get() = Cache.userDetails?.get(BrandKitField.FIRST_NAME.key)?.firstOrNull()
        ?: prefs(null).getString("username").let { it.substringBefore(' ', it) }

/**
 * Does nothing for the default company. SVG logos are drawn from a cached file when one exists and
 * downloaded again when there is no cache or the shortcut interval has passed. Other logos go
 * straight to showCompanyLogoImage.
 */
fun ImageView.showCompanyLogo(
    andAppShortcut: Boolean = false,
    height: Int? = null,
    defaultLogoResId: Int = R.drawable.app_logo
) {
    val company = currentCompanyOrNull ?: return
    val shortcutSize = dpToPx(48)
    // Example: a branding height of 40px gives 60; if 48dp is 144px, 60 is used.
    val viewHeight = height ?: min(getDimensionPixels(R.dimen.branding_height) * 3 / 2, shortcutSize)
    val logoUrl = company.logoUrl
    if (logoUrl != null && logoUrl.endsWith(".svg", true)) {
        setImageDrawable(null)
        // The width remembered from the last SVG fit for this URL sizes the view before any
        // content arrives; without one, the width equals the height.
        layoutParams.width = prefs(null).getInt("prefsKeyLastSvgWidthFor_$logoUrl", viewHeight)
        layoutParams.height = viewHeight
        maxHeight = Int.MAX_VALUE
        scaleType = ImageView.ScaleType.FIT_CENTER
        SharpDrawable.prepareView(this)
        val lock = Any()
        // Path and path-list separators are replaced so that the URL becomes a single file name
        // inside cacheFolder.
        val cache = File(cacheFolder, logoUrl.replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '-'))
        // Set once a fresh download has been drawn, so that a slower read of the cached file
        // cannot overwrite it; lock guards the flag between the two background tasks.
        var reloaded = false

        // Fetches the SVG text. Before rendering it, this checks the same URL with a .png ending,
        // and any failure along the way shows that PNG instead.
        fun ImageView.reload(): FirestarterK<String> =
            FirestarterK<String>(context, company.logoUrl, env = "", skipAuth = true, quiet = true) { result ->
                if (result.result != null) doAsync {
                    val pngUrl = company.logoUrl!!.replace(".svg", ".png", true)
                    try {
                        val (connection, code) = pingForExistingLinkSynchronously(10, pngUrl, "Ping")
                        connection?.let { closeConnection(it) }
                        // A PNG version is available, so there is no need to render the SVG
                        if (code == null || code != 403) {
                            uiThread { it.showCompanyLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl) }
                            return@doAsync
                        }
                        val (svg, size, width) = fitSvg(result.result, shortcutSize)
                        // The fitted width is stored so that the next call can size the view
                        // straight away.
                        if (width != null) {
                            prefs(null).putInt("prefsKeyLastSvgWidthFor_${company.logoUrl}", width.toInt())
                            weakRef.get()?.layoutParams?.width = width.toInt()
                        }
                        val drawable = pictureOrNull(Sharp.loadString(svg))?.drawable
                        // SVG text that does not parse into a picture falls back to the PNG URL.
                        if (drawable == null) {
                            uiThread { it.showCompanyLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl) }
                            return@doAsync
                        }
                        // The cache file is written only after the SVG has parsed, so later cache
                        // reads get text that rendered once.
                        ByteArrayInputStream(svg.toByteArray()).use { input ->
                            FileOutputStream(cache).use { output -> input.copyTo(output) }
                        }
                        synchronized(lock) {
                            reloaded = true
                        }
                        uiThread { it.setImageDrawable(drawable) }
                        // The shortcut bitmap is drawn at the fitted size only when the launcher
                        // supports pinned shortcuts; a null size throws here and is logged.
                        if (weakRef.get()?.context?.let { ShortcutManagerCompat.isRequestPinShortcutSupported(it) } == true) {
                            try {
                                val media = Media(Media.typeAsset)
                                media.size = size!!
                                val sticker = DrawableSticker(drawable, media, DrawableSticker.Type.SVG)
                                val bitmap = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)
                                sticker.draw(Canvas(bitmap))
                                if (andAppShortcut)
                                    weakRef.get()?.context?.addOrUpdateCompanyShortcut(bitmap, company)
                            } catch (t: Throwable) {
                                logError(t)
                            }
                        }
                    } catch (t: Throwable) {
                        logError(t)
                        // Any failure in the steps above shows the PNG URL through the normal
                        // image loader.
                        uiThread { it.showCompanyLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl) }
                    }
                }
            }

        // The cached file is parsed off the UI thread. A read or parse failure triggers a fresh
        // download instead.
        if (cache.exists()) doAsync {
            try {
                val drawable = pictureOrNull(Sharp.loadFile(cache))?.drawable
                synchronized(lock) {
                    // A fresh download may already have replaced the cached logo
                    if (!reloaded) uiThread { it.setImageDrawable(drawable) }
                }
            } catch (t: Throwable) {
                logError(t)
                uiThread { it.reload() }
            }
        }
        // Downloads even with a cache once the shortcut update interval for this company has
        // passed, which refreshes both the view and the shortcut.
        if (!cache.exists() || System.currentTimeMillis() -
            prefs(null).getLong("prefsKeyLastShortcutUpdateFor_${company.id}") > shortcutUpdateInterval
        ) reload()
    } else if (company.logoUrl != null) {
        showCompanyLogoImage(andAppShortcut, defaultLogoResId, company, viewHeight, company.logoUrl!!)
    }
}

private fun ImageView.showCompanyLogoImage(
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    company: Company,
    viewHeight: Int,
    url: String
) {
    // Every default other than the logomark lets the view wrap its content, capped at viewHeight.
    if (defaultLogoResId != R.drawable.app_logomark) {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        maxHeight = viewHeight
    }
    val shortcutSize = dpToPx(48)
    // Loads at viewHeight with the width left free, so the aspect ratio is kept. A non-zero
    // default is the error image; with 0, the current drawable is the placeholder.
    loadImage(url).resize(0, viewHeight).centerInside().apply {
        if (defaultLogoResId != 0) error(defaultLogoResId)
        else this@showCompanyLogoImage.drawable?.let { placeholder(it) }
    }.into(this)
    // The shortcut is refreshed only when requested and when the interval since this company's
    // last update has passed.
    if (andAppShortcut && System.currentTimeMillis() -
        prefs(null).getLong("prefsKeyLastShortcutUpdateFor_${company.id}") > shortcutUpdateInterval
    ) {
        val target = object : Target {
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                if (e != null) warn(e)
                // Clearing the tag releases the target after either outcome.
                tag = null
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                if (bitmap != null) context?.addOrUpdateCompanyShortcut(bitmap, company)
                tag = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }
        // Picasso only keeps a weak reference to targets
        tag = target
        // A separate square 48dp load feeds the shortcut icon.
        loadImage(url).resize(shortcutSize, shortcutSize).centerInside().into(target)
    }
}

/**
 * Runs in the background. Every weakRef.get() here ends the work quietly if the context is gone.
 */
private fun Context.addOrUpdateCompanyShortcut(bitmap: Bitmap, company: Company) = doAsync {
    val width = bitmap.width
    val height = bitmap.height
    val context = weakRef.get() ?: return@doAsync
    val builder = ShortcutInfoCompat.Builder(context, "company_${company.id}")
    // Shortcut icons need to be square, so the logo is centered on a transparent canvas
    val squareBitmap = if (width == height) bitmap else try {
        // Example: a 200x100 logo goes onto a 200x200 canvas at offset (0, 50). If the new bitmap
        // cannot be made, the original is used.
        val size = max(width, height)
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawBitmap(bitmap, (size - width) / 2f, (size - height) / 2f, null)
        }
    } catch (t: Throwable) {
        logError(t)
        bitmap
    }
    // The shortcut id is "company_" plus the company id. Both labels are the company name, and the
    // intent reopens the app with that company id.
    val shortcut = builder.setIcon(IconCompat.createWithBitmap(squareBitmap))
        .setShortLabel(company.name).setLongLabel(company.name)
        .setIntent(
            (weakRef.get() ?: return@doAsync).intentFor<AppReopenActivity>("argCompanyId" to company.id)
                .setAction(Intent.ACTION_VIEW) ?: return@doAsync
        ).build()
    val dynamicShortcuts = ShortcutManagerCompat.getDynamicShortcuts(weakRef.get() ?: return@doAsync)
    // An existing dynamic shortcut with the same id is updated in place; on success, the time is
    // recorded and nothing more happens.
    if (dynamicShortcuts.any { it.id == shortcut.id } &&
        ShortcutManagerCompat.updateShortcuts(weakRef.get() ?: return@doAsync, listOf(shortcut))
    ) {
        prefs(null).putLong("prefsKeyLastShortcutUpdateFor_${company.id}", System.currentTimeMillis())
        return@doAsync
    }
    val sdk = Build.VERSION.SDK_INT
    // Above API 24, the shortcut is added and a pin is requested each time. On API 24 and below,
    // this happens once per company, guarded by a stored flag.
    if (sdk > 24 || !prefs(null).getBoolean("prefsKeyAddedShortcutFor_${company.id}")) {
        ShortcutManagerCompat.addDynamicShortcuts(weakRef.get() ?: return@doAsync, listOf(shortcut))
        // The broadcast callback uses FLAG_IMMUTABLE above API 30 and no flags otherwise.
        val callback = PendingIntent.getBroadcast(
            weakRef.get() ?: return@doAsync, 0,
            ShortcutManagerCompat.createShortcutResultIntent(weakRef.get() ?: return@doAsync, shortcut),
            if (sdk > 30) PendingIntent.FLAG_IMMUTABLE else 0
        )
        ShortcutManagerCompat.requestPinShortcut(weakRef.get() ?: return@doAsync, shortcut, callback.intentSender)
        if (sdk <= 24)
            prefs(null).putBoolean("prefsKeyAddedShortcutFor_${company.id}", true)
        prefs(null).putLong("prefsKeyLastShortcutUpdateFor_${company.id}", System.currentTimeMillis())
    } else {
        // The time is recorded in every branch, so callers wait a full interval before trying
        // again.
        prefs(null).putLong("prefsKeyLastShortcutUpdateFor_${company.id}", System.currentTimeMillis())
    }
}
