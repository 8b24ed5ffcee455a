/*
 * Sets up the whole process when it starts and routes push notifications. onCreate configures
 * these in a fixed order: shared HTTP clients, the image loader, Gson, the ThemeUtils globals,
 * Lokalise localization, the night mode, the Config hooks, the logging sinks, crash reporting,
 * analytics, Qonversion and OneSignal. The companion holds process-wide state. The config setter
 * spreads a remote JSON object into many preference keys in one synchronous commit, and the getter
 * reloads it lazily. OneSignal calls remoteNotificationReceived, which asks
 * handleNotificationReceived whether to suppress the notification. A tap goes through
 * notificationOpened to handleNotificationOpened, which maps the payload's "go" value to a screen.
 */
package com.dorderio.app

import com.google.firebase.FirebaseApp
import base.AppLifecycle
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import analytics.Analytics
import co.lokalise.android.sdk.FixedLokaliseResources
import co.lokalise.android.sdk.LokaliseResourcesVectorCompat
import co.lokalise.android.sdk.LokaliseSDK
import co.lokalise.android.sdk.core.FixedLokaliseContextWrapper
import co.lokalise.android.sdk.core.callbacks.LokaliseCallback
import co.lokalise.android.sdk.library.api.APIController
import co.lokalise.android.sdk.library.api.callbacks.APICallback
import co.lokalise.android.sdk.library.api.callbacks.HTTPResponse
import co.lokalise.android.sdk.library.api.models.APIRequest
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.activity.ScrollableUpgradeOfferActivity
import com.dorderio.app.activity.UpgradeOfferActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.StockMedia as Licenseable
import com.dorderio.app.model.LicenseableDeserialization
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.RectDeserialization
import com.dorderio.app.model.RectFDeserialization
import com.dorderio.app.model.cacheEntry
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.silentSignInLatch
import com.dorderio.app.network.lock
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.appKey
import com.dorderio.app.utilities.creditsEnabled
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.getCompany
import com.dorderio.app.utilities.getCountryCode
import com.dorderio.app.utilities.getLanguageCode
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.handlePdfAction
import com.dorderio.app.utilities.hasNoConnection
import com.dorderio.app.utilities.hasPdfFocus
import com.dorderio.app.utilities.httpClient
import com.dorderio.app.utilities.isBrApp
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isDorderioApp
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.isPdfApp
import com.dorderio.app.utilities.isProPlus
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isVideoEditorApp
import com.dorderio.app.utilities.logFilePath
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.app.utilities.microAppKey
import com.dorderio.app.utilities.migrateLegacyData
import com.dorderio.app.utilities.needsEditorCookies
import com.dorderio.app.utilities.onAppCreated
import com.dorderio.app.utilities.onPdfParsed
import com.dorderio.app.utilities.sendScheduledPost
import com.dorderio.app.utilities.setEnvironment
import com.dorderio.app.utilities.setUpCookies
import com.dorderio.app.utilities.shortenStackTrace
import com.dorderio.app.utilities.startFileConversion
import com.dorderio.app.utilities.toFileUrl
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.toLocale
import com.dorderio.app.utilities.usesWebEditor
import com.dorderio.certificates.R
import com.dorderio.core.base.Config
import com.dorderio.core.base.SessionListener
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.IntBooleanDeserialization
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.configKey
import com.dorderio.core.util.defaultHttpClient
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.contains
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toast
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toJsonString
import com.dorderio.dynamic.VideoAssemblyService
import com.dots.abedalkareem.amdotsview.AMDots
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionConfig
import com.qonversion.android.sdk.dto.QEnvironment
import com.qonversion.android.sdk.dto.QLaunchMode
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.getDefaultCache
import com.squareup.picasso.getDefaultPicassoCache
import app.resources.EnvironmentConfig
import app.resources.HtmlLogFormatter
import util.NavItem
import app.util.PreferencesManager
import app.util.Prefs
import app.util.FragmentScreen
import app.util.ThemeUtils
import core.getStringByRes
import app.util.string
import base.editor
import com.dorderio.app.utilities.preferences
import core.putDouble
import com.dorderio.core.util.putJson
import core.putStringByRes
import com.dorderio.core.util.getJson
import base.getStringSet
import base.remove
import base.writeString
import base.writeStringSet
import app.search.AppUtils
import app.search.FragmentUtils
import app.search.LoggerRegistry
import app.search.VideoThumbnailHandler
import java.io.File
import java.lang.reflect.Field
import java.security.SecureRandom
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.logging.FileHandler
import java.util.logging.Logger
import logging.exceptionName
import logging.handleAutoCreatePush
import com.dorderio.core.util.logError

import helpers.logInfo
import com.dorderio.core.util.logVerbose
import logging.logWarning
import com.dorderio.core.util.notificationManager
import common.stackTraceString
import app.model.ScheduledPost
import app.model.UploadNotification
import okhttp3.OkHttpClient
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONObject
import app.resource.StringIds

/**
 * Application object that OneSignal calls back for received and opened notifications. onCreate
 * registers the received handler by reflection and the opened handler directly. It also reacts to
 * the events cmdRegisterPushSubscription and cmdCancelPushRegistration.
 */
class Dorderio : Application(),
        SubscriptionObserver,
        OneSignal.OSRemoteNotificationReceivedHandler,
        OneSignal.OSNotificationOpenedHandler {

    override fun attachBaseContext(base: Context) {
        // MultiDex.install runs right after super.attachBaseContext so that classes in secondary
        // dex files can load before onCreate touches any of them.
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        // A null result or a result with no notification is ignored. The handler switches to the
        // UI thread because handleNotificationOpened starts activities and posts events, and it
        // passes 0 as the number of activities to close.
        result?.notification?.let { notification ->
            logVerbose("notification tapped: ${notification.rawPayload}")
            runOnUiThread {
                handleNotificationOpened(this, notification.additionalData, 0)
            }
        }
    }

    companion object {
        /**
         * Assigned only in onCreate, and only when the FileHandler is created without error;
         * reading it before then, or after that failure, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var logger: Logger

        var debugEnabled = false
        var activityCallback: ((Activity) -> Unit)? = null

        var immediatePushEnabled = false
        var pushFlag = false

        var defaultString = ""

        /**
         * Last unread-notification count taken from a push payload's "bdg" field by
         * updateBadgeCount.
         */
        var badgeCount = 0
        var activitiesAboutToClose = 8

        // An app restart waiting for the sign-in screen to close; entering or leaving it cancels it
        var restartPending = false
        var restartAction: (() -> Unit)? = null

        /**
         * Loaded lazily from prefsKeyConfig on first read; an empty stored string leaves the field
         * null, so the next read tries again. A stored string that is not valid JSON makes the
         * JSONObject constructor throw.
         */
        var config: JSONObject? = null
            get() {
                if (field == null) {
                    val s = preferences(null).string("prefsKeyConfig")

                    if (s.length > 0)
                        field = JSONObject(s)
                }

                return field
            }
            set(config) {
                // The setter keeps the caller's object itself, then persists derived values
                // through one default-preferences editor. Assigning null only clears the in-memory
                // field and writes nothing.
                field = config

                config?.let {
                    val editor = Prefs.editDefault()

                    // The provider list is saved only when blacklist_emails.android is true and
                    // temporary_email_providers is an array. If the flag is true but the array is
                    // missing, nothing is written and the old list stays. The false branch deletes
                    // it. Resetting emailBlacklist forces its getter to reread preferences.
                    if (it.optJSONObject("blacklist_emails")?.optBoolean("android") == true) {
                        it.optJSONArray("temporary_email_providers")?.let { providers ->
                            editor.putString("prefsKeyEmailBlacklist", providers.toString())

                            emailBlacklist = null
                        }
                    } else {
                        editor.remove("prefsKeyEmailBlacklist")

                        emailBlacklist = null
                    }

                    // The key is removed from the same object held in the field, so both the
                    // in-memory config and the copy saved under prefsKeyConfig lack the provider
                    // list; it lives only under prefsKeyEmailBlacklist.
                    it.remove("temporary_email_providers")

                    if (it.has("s3_key"))
                        editor.putString("s3_key", it.getString("s3_key"))

                    // optBoolean gives false when the key is absent, so a config without
                    // "cautious" overwrites an earlier true.
                    editor.putBoolean("cautious", it.optBoolean("cautious"))

                    // Each ping value is written only when its key is present; absent keys keep
                    // whatever an earlier config stored.
                    it.optJSONObject("ping")?.let { ping ->
                        if (ping.has("external_ping"))
                            editor.putString("prefsKeyExternalPingUrl", ping.getString("external_ping"))

                        if (ping.has("internal_ping"))
                            editor.putString("prefsKeyInternalPingUrl", ping.getString("internal_ping"))

                        if (ping.has("s3_resolver"))
                            editor.putString("prefsKeyS3PingResolver", ping.getString("s3_resolver"))

                        if (ping.has("s3_pdf_ttl"))
                            editor.putLong("prefsKeyS3PdfTtl", ping.getLong("s3_pdf_ttl"))
                    }

                    // Stays false when there is no "pdf" object, though free_imports defaults to
                    // true inside one. The credits rule below reads this value.
                    var freePdf = false
                    it.optJSONObject("pdf")?.let { pdf ->
                        freePdf = pdf.optBoolean("free_imports", true)
                        editor.putBoolean("prefsKeyFreePdfImports", freePdf)

                        // The flag is stored inverted: a missing downloads_require_subscription
                        // counts as true, so free downloads are stored as false.
                        editor.putBoolean("prefsKeyFreePdfDownloads", !pdf.optBoolean("downloads_require_subscription", true))

                        editor.putString("prefsKeyPspdfKitKey", optStringOrNull("pspdfkit_key", null, pdf))
                    }

                    it.optJSONObject("ads")?.let { ads ->
                        editor.putBoolean("prefsKeyProjectsAdsEnabled", ads.optBoolean("projects_own_ads_enabled", true))

                        // The -1 default marks an absent key; only intervals of 0 or more are
                        // written, so a missing key keeps the previous interval.
                        ads.optInt("projects_ad_row_interval", -1).takeIf { it > -1 }?.let {
                            editor.putInt("prefsKeyProjectsAdRowInterval", it)
                        }

                        editor.putBoolean("prefsKeyTemplatesAdsEnabled", ads.optBoolean("templates_own_ads_enabled", true))

                        ads.optInt("templates_ad_row_interval", -1).takeIf { it > -1 }?.let {
                            editor.putInt("prefsKeyTemplatesAdRowInterval", it)
                        }
                    }

                    it.optJSONObject("scheduler")?.let { scheduler ->
                        App.values().filter(App::supportsScheduling).forEach { app ->
                            editor.putBoolean("prefsKeySchedulingEnabledTo_${app.name}", scheduler.optBoolean(app.configKey(), app != App.PINTEREST))
                            val scopeKey = "${app.configKey()}_scope"
                            if (scheduler.has(scopeKey)) {
                                preferences(null).writeString("prefsKeySignInScopeFor_${app.name}", scheduler.getString(scopeKey))
                            } else {
                                preferences(null).remove("prefsKeySignInScopeFor_${app.name}")
                            }
                        }
                    }

                    it.optJSONObject("shutterstock")?.let { shutterstock ->
                        val licenseUrl = optStringOrNull("license_url", null, shutterstock)

                        editor.putBoolean("prefsKeyShutterstockEnabled", shutterstock.optBoolean("enabled", true))
                        editor.putLong("prefsKeyShutterstockLicenseLastUpdated", shutterstock.optLong("license_modified_at"))

                        if (licenseUrl != null)
                            editor.putString("prefsKeyShutterstockLicenseUrl", licenseUrl)
                    }

                    it.optJSONObject("images")?.let { images ->
                        if (images.has("default_search_queries"))
                            editor.putString("prefsKeyDefaultImageSearchQueries", images.getJSONArray("default_search_queries").toString())

                        if (images.has("default_element_search_queries"))
                            editor.putString("prefsKeyDefaultElementSearchQueries", images.getJSONArray("default_element_search_queries").toString())
                    }

                    it.optJSONObject("constants")?.let { constants ->
                        editor.putInt("prefsKeyStickersAndIcons", constants.optInt("icondexia_available_icons", 70000))
                    }

                    it.optJSONArray("languages")?.let { languages ->
                        languages.toString().fromJson(object : TypeToken<Set<String>>() {}, "")?.let { languageSet ->
                            editor.putStringSet("prefsKeySupportedLanguages", languageSet)
                        }
                    }

                    it.optJSONObject("pricing")?.let { pricing ->
                        if (pricing.optJSONArray("replace_monthly_with_weekly_subscription")?.contains(if (isMicroApp()) microAppKey else appKey) == true)
                            editor.putBoolean("replaceMonthlyWithWeeklySubscription", true)
                        else
                            editor.remove("replaceMonthlyWithWeeklySubscription")

                        if (pricing.optJSONArray("replace_initial_annual_with_monthly_subscription")?.contains(if (isMicroApp()) microAppKey else appKey) == true)
                            editor.putBoolean("replaceInitialAnnualWithMonthlySubscription", true)
                        else
                            editor.remove("replaceInitialAnnualWithMonthlySubscription")

                        // Each price has a built-in default. For example, a pricing object without
                        // weekly_pro_plus stores 4.95.
                        editor.putDouble("weeklySubscriptionPrice", pricing.optDouble("weekly_pro_plus", 4.95))
                        editor.putDouble("monthlySubscriptionPrice", pricing.optDouble("monthly_pro_plus", 9.95))
                        editor.putDouble("annualSubscriptionPrice", pricing.optDouble("annual_pro_plus", 59.40))

                        editor.putDouble("monthlyDiscountSubscriptionPrice", pricing.optDouble("monthly_pro_plus_discount", 4.95))
                        editor.putDouble("annualDiscountSubscriptionPrice", pricing.optDouble("annual_pro_plus_discount", 35.60))

                        // The first matching branch wins, so a PDF app uses "_pdf" even if it is
                        // also a micro app. A micro Dorderio app reads keys such as
                        // monthly_pro_plus_trial_micro, and an app matching no branch reads the
                        // bare monthly_pro_plus_trial.
                        val trialSuffix = when {
                            isPdfApp() -> "_pdf"
                            isBrApp() -> "_br"
                            isMicroApp() && isDorderioApp() -> "_micro"
                            isDorderioApp() -> "_dorderio"
                            else -> ""
                        }

                        editor.putInt("weeklyFreeTrial", pricing.optInt("weekly_pro_plus_trial$trialSuffix", 0))
                        editor.putInt("monthlyFreeTrial", pricing.optInt("monthly_pro_plus_trial$trialSuffix", 0))
                        editor.putInt("annualFreeTrial", pricing.optInt("annual_pro_plus_trial$trialSuffix", 7))

                        // The fallback trials always read the "_stripe" keys, whatever the app
                        // variant.
                        editor.putInt("weeklyFreeTrialFallback", pricing.optInt("weekly_pro_plus_trial_stripe", 0))
                        editor.putInt("monthlyFreeTrialFallback", pricing.optInt("monthly_pro_plus_trial_stripe", 0))
                        editor.putInt("annualFreeTrialFallback", pricing.optInt("annual_pro_plus_trial_stripe", 7))

                        editor.putInt("smallCreditPackAmount", pricing.optInt("credit_pack_1_size", 5))
                        editor.putInt("mediumCreditPackAmount", pricing.optInt("credit_pack_2_size", 10))
                        editor.putInt("largeCreditPackAmount", pricing.optInt("credit_pack_3_size", 30))

                        // Credits stay off for a PDF-focused app whose imports are free. For
                        // example, enable_credits true, hasPdfFocus true and free_imports true
                        // store false; the same input with free_imports false stores true.
                        val enableCredits = pricing.optBoolean("enable_credits") && !(hasPdfFocus() && freePdf)
                        editor.putBoolean("prefsKeyEnableCredits", enableCredits)

                        // Offer entries without their own "types" use this, giving
                        // "upgradeScrollable-upgrade" or "upgradeScrollable-upgrade-credits" when
                        // credits are enabled.
                        val defaultTypes = "upgradeScrollable-upgrade" + if (enableCredits) "-credits" else ""
                        val limitedOfferRepeatIntervals: List<LimitedOffer> = pricing.optJSONArray("limited_offer_repeat_intervals")?.let { intervals ->
                            ArrayList<LimitedOffer>().also { offers ->
                                intervals.mapObjectsTo(offers) { jo ->
                                    // Without any time unit the offer repeats daily
                                    val repeatInterval = if (!jo.has("s") && !jo.has("m") && !jo.has("h") && !jo.has("d")) {
                                        TimeUnit.DAYS.toMillis(1L)
                                    } else {
                                        // optLong gives 0 for missing units. For example,
                                        // {"h":1,"m":30} gives 3,600,000 + 1,800,000 = 5,400,000
                                        // ms.
                                        TimeUnit.SECONDS.toMillis(jo.optLong("s")) +
                                                TimeUnit.MINUTES.toMillis(jo.optLong("m")) +
                                                TimeUnit.HOURS.toMillis(jo.optLong("h")) +
                                                TimeUnit.DAYS.toMillis(jo.optLong("d"))
                                    }

                                    val types = optStringOrNull("types", null, jo) ?: defaultTypes
                                    // An entry whose types is "none" yields null instead of an
                                    // offer; any other entry becomes a LimitedOffer whose period
                                    // defaults to "annual".
                                    if (types != "none")
                                        LimitedOffer(
                                                types = types,
                                                period = optStringOrNull("period", null, jo) ?: "annual",
                                                intervalMs = repeatInterval
                                        )
                                    else
                                        null
                                }
                            }
                        } ?: emptyList()
                        // When limited_offer_repeat_intervals is missing, an empty list is stored,
                        // replacing any earlier offers.
                        editor.putJson("limitedOfferRepeatIntervals", limitedOfferRepeatIntervals, object : TypeToken<List<LimitedOffer>>() {})
                    }

                    // The last-update timestamp is stored next to the config text, in the same
                    // commit.
                    editor.putString("prefsKeyConfig", config.toString())
                    editor.putLong("prefsKeyLastConfigUpdate", System.currentTimeMillis())

                    editor.commit() // Immediately rewrite the file
                }
            }

        var emailBlacklist: List<String>? = null
            get() {
                if (field == null) {
                    field = preferences(null).getJson("prefsKeyEmailBlacklist", object : TypeToken<List<String>>() {})

                    if (field!!.isEmpty())
                        field = null
                }

                return field
            }

        /**
         * The order of checks matters. The build requirement is tested first, even when "go" is
         * missing. A missing payload or "go" reopens the app. Each known "go" value is handled in
         * the when block and returns. Any other value is tried as a BottomTab name.
         */
        fun handleNotificationOpened(context: Context, data: JSONObject?, activitiesToClose: Int = 0) {
            logInfo("Push notification opened with payload data: $data")

            // The badge and all preferences are refreshed before routing, so the target screen
            // sees current values.
            updateBadgeCount(data)
            PreferencesManager.INSTANCE.preloadAll(context)

            val goTo = data?.let { optStringOrNull("go", null, it) }

            // optInt returns 0 when reqBuild is absent, so only payloads that ask for a build
            // above 526 reach the update screen. For example, 530 goes there, while 526 continues.
            if (data != null && data.optInt("reqBuild") > 526) {
                logWarning("Push notification REDIRECT FAILED, requires more recent app version, is 526 but needs ${data.optInt("reqBuild")}")
                val intent = Intent(context, PleaseUpdateActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required because the context may be the application
                // rather than an activity, and Android rejects startActivity from a non-activity
                // context without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            else if (data == null || goTo == null) {
                logWarning("Push notification REDIRECT FAILED, NO DEEP LINK, reopening app")
                val intent = Intent(context, AppReopenActivity::class.java)
                // The caller's count of activities to close is forwarded to AppReopenActivity
                // unchanged.
                intent.putExtra("ACTIVITIES_ABOUT_TO_CLOSE", activitiesToClose)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                when (goTo) {
                    "auto_create" -> {
                        handleAutoCreatePush(data, context)
                        return
                    }
                    "format", "new_format" -> {
                        // "format" and "new_format" both lead to the same redirect; optString
                        // yields "" when format_id is missing.
                        val formatId = data.optString("format_id")
                        logInfo("Push notification REDIRECT to format $formatId")
                        RedirectTarget.FORMAT.go(context, formatId)
                        return
                    }
                    "pdf" -> {
                        val projectId: String = data.optString("project_id")
                        val actionPerformed: String = data.optString("action_performed")
                        logInfo("Push notification REDIRECT to PDF action $actionPerformed for project $projectId")
                        RedirectTarget.PDF.go(context, projectId, actionPerformed)
                        return
                    }
                    "notifs", "addon" -> {
                        logInfo("Push notification REDIRECT, reopening app")
                        val intent = Intent(context, AppReopenActivity::class.java)
                        intent.putExtra("ACTIVITIES_ABOUT_TO_CLOSE", activitiesToClose)
                        intent.putExtra("OPEN_NOTIFICATIONS_SCREEN", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        return
                    }
                    "url" -> {
                        logInfo("Push notification REDIRECT to open URL")
                        AppUtils.openUrl(context, data.optString("url"), emptyArray())
                        return
                    }
                    "send_post" -> {
                        try {
                            // getString throws JSONException when post_id is absent; the catch
                            // below logs it and nothing is sent.
                            val postId: String = data.getString("post_id")
                            logInfo("Push notification REDIRECT to send scheduled post $postId from reminder")

                            val now = Calendar.getInstance()
                            ScheduledPost.normalizeTime(now)

                            // The request body lists the single post id and marks it posted at the
                            // current time, formatted with DateSerialization.full after
                            // normalizeTime adjusts the calendar.
                            val params = JSONObject()
                                    .put("post_ids", JSONArray().put(postId))
                                    .put("edit_data", JSONObject()
                                            .put("posted", "1")
                                            .put("schedule_time", DateSerialization.full.format(now.time))
                                    )

                            val activity = ThemeUtils.getActivity(context)

                            // The edit request is issued before the later fields are read. A
                            // failure in getString or App.valueOf below therefore skips only
                            // sendScheduledPost, not the request.
                            FirestarterK<Any?>(activity, "schedulepost/editpost", params.toJsonBody(), completion = {
                                if (it.status == 200) {
                                    Cache.clearScheduledPosts(null)
                                    Event("cmdPostScheduled").post(0L)
                                }
                            })

                            // A network name that is not an App constant after toEnumName makes
                            // valueOf throw IllegalArgumentException, which the catch logs.
                            val network = App.valueOf(data.getString("social_network_type").toEnumName())
                            val imageUrl: String = data.getString("url")
                            val description: String = data.optString("text")

                            context.sendScheduledPost(network, imageUrl, postId, description)
                        } catch (t: Throwable) {
                            logError(t, 6)
                        }

                        return
                    }
                    "credits", "upgrade" -> {
                        // The guard depends on the target: credits are refused for company users,
                        // and upgrades for existing Pro+ subscribers. The log wording says
                        // "company user" whenever isCompanyUser is true, even on an upgrade push.
                        if (if (goTo == "credits") isCompanyUser() else isProPlus()) {
                            logWarning("Push notification REDIRECT to $goTo FAILED, user is ${if (isCompanyUser()) "a company user" else "already subscribed to Pro+"}")
                            val intent = Intent(context, AppReopenActivity::class.java)
                            intent.putExtra("ACTIVITIES_ABOUT_TO_CLOSE", activitiesToClose)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                            return
                        }

                        val flow = data.optString("flow")

                        // The flow string is matched by substrings. For example,
                        // "pro_plus_scrollable_monthly_discount" sets the Pro+ flow, chooses the
                        // scrollable screen on Dorderio or BR apps, and uses the monthly period.
                        if (flow.contains("discount")) {
                            logInfo("Push notification REDIRECT to $goTo discount offer")
                            // An explicit "reason" wins; otherwise the campaign name is used, with
                            // "unspecified" when the campaign is missing.
                            val reason = if (data.has("reason")) data.getString("reason") else "Push discount campaign ${data.optString("campaign", "unspecified")}".trim()

                            val isProPlus = data.optString("flow").contains("pro_plus")
                            // Credits fall back to an upgrade offer when credits are disabled, and
                            // only Dorderio and BR apps can get the scrollable variant.
                            val offerId = if (goTo == "credits" && creditsEnabled())
                                "credits"
                            else {
                                if (isDorderioApp() || isBrApp()) {
                                    if (data.optString("flow").contains("scrollable"))
                                        "upgradeScrollable"
                                    else
                                        "upgrade"
                                }
                                else
                                    "upgrade"
                            }

                            // Credits carry an empty period even when the offer falls back to an
                            // upgrade because credits are disabled. In that case the upgrade
                            // screen receives period "".
                            val period = if (goTo == "credits")
                                ""
                            else {
                                if (data.optString("flow").contains("monthly"))
                                    "monthly"
                                else
                                    "annual"
                            }

                            // The offer is built only to be serialized into the OFFER extra;
                            // intervalMs is 0 because no repetition applies.
                            val limitedOffer = LimitedOffer(
                                    types = offerId,
                                    period = period,
                                    intervalMs = 0L
                            )

                            when (limitedOffer.types) {
                                "upgradeScrollable" -> {
                                    val intent = Intent(context, ScrollableUpgradeOfferActivity::class.java)
                                    intent.putExtra("FROM_REDIRECT", true)
                                    intent.putExtra("argReason", reason)
                                    intent.putExtra("PRO_PLUS_FLOW", isProPlus)
                                    intent.putExtra("OFFER", limitedOffer.toJsonString())
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                                "upgrade" -> {
                                    val intent = Intent(context, UpgradeOfferActivity::class.java)
                                    intent.putExtra("FROM_REDIRECT", true)
                                    intent.putExtra("argReason", reason)
                                    intent.putExtra("PRO_PLUS_FLOW", isProPlus)
                                    intent.putExtra("OFFER", limitedOffer.toJsonString())
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                                "credits" -> {
                                    val intent = Intent(context, CreditOfferActivity::class.java)
                                    intent.putExtra("FROM_REDIRECT", true)
                                    intent.putExtra("argReason", reason)
                                    intent.putExtra("OFFER", limitedOffer.toJsonString())
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                            }
                        } else {
                            logInfo("Push notification REDIRECT to $goTo screen")
                            val reason = if (data.has("reason")) data.getString("reason") else "Push campaign ${data.optString("campaign", "unspecified")}".trim()

                            // Without the discount flow, a credits push with credits disabled
                            // launches nothing at all.
                            if (goTo == "credits") {
                                if (creditsEnabled()) {
                                    val intent = Intent(context, CreditPacksActivity::class.java)
                                    intent.putExtra("FROM_REDIRECT", true)
                                    intent.putExtra("argReason", reason)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                            } else {
                                // The upgrade target gets the flow, or null when the payload has
                                // none.
                                RedirectTarget.UPGRADE.go(context, reason, optStringOrNull("flow", null, data))
                            }
                        }
                        return
                    }
                }

                // Any other "go" value is converted with toEnumName and looked up in BottomTab. An
                // unknown name throws, is logged, and yields null.
                val tab = try {
                    BottomTab.valueOf(goTo.toEnumName())
                } catch (t: Throwable) {
                    logError(t, 3)
                    null
                }

                // A tab opens only when its isDisplayed check returns true; a null tab or a hidden
                // one reopens the app instead.
                if (tab?.isDisplayed?.invoke() == true) {
                    logInfo("Push notification REDIRECT to $tab")
                    RedirectTarget.TAB.go(context, tab.name)
                } else {
                    logWarning("Push notification REDIRECT FAILED, UNSUPPORTED DEEP LINK $goTo, reopening app")
                    val intent = Intent(context, AppReopenActivity::class.java)
                    intent.putExtra("ACTIVITIES_ABOUT_TO_CLOSE", activitiesToClose)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Returns true when the push was fully handled here and should not be displayed.
         */
        fun handleNotificationReceived(context: Context, title: String?, msg: String?, data: JSONObject?, notificationId: Int): Boolean {
            // Campaign tracking, the toast and the badge update run before the "go" routing,
            // whatever the result.
            logInfo("Push notification received with payload data: $data")

            val campaign: String? = data?.let { optStringOrNull("campaign", null, it) }
            if (campaign != null)
                Analytics.track("Pushed $campaign", true, true)

            // The toast is shown only while an activity is resumed. Its text is "title\nmsg", so a
            // push with only a title shows the title followed by a newline.
            if (ThemeUtils.resumedActivityCount > 0) {
                context.runOnUiThread {
                    if (title != null || msg != null)
                        toast(context, (title?.let { "$it\n" } ?: "") + (msg ?: ""))
                }
            }

            // The badge is refreshed only while at least one activity is started.
            if (ThemeUtils.startedActivityCount > 0) {
                context.runOnUiThread {
                    updateBadgeCount(data)
                }
            }

            // Without payload data the notification is always displayed.
            if (data == null)
                return false

            when (data.optString("go")) {
                "auto_create" -> {
                    // auto_create and the credits and upgrade pushes are consumed silently only in
                    // the foreground. In the background they fall through to false, are displayed,
                    // and are routed by handleNotificationOpened when tapped.
                    if (ThemeUtils.resumedActivityCount > 0) {
                        handleAutoCreatePush(data, context)
                        return true
                    }
                }
                "credits", "upgrade" -> {
                    if (ThemeUtils.resumedActivityCount > 0) {
                        logInfo("Immediate push handling triggered")
                        handleNotificationOpened(context, data, 0)
                        return true
                    }
                }
                "pdf" -> {
                    // "parsed" only runs onPdfParsed. Every other action redirects at once, even
                    // in the background.
                    val actionPerformed: String = data.optString("action_performed")
                    logInfo("Push notification executing PDF action $actionPerformed for project ${data.optString("project_id")}")
                    if (actionPerformed == "parsed")
                        onPdfParsed(context)

                    val prefs = getUserPrefs()
                    // A missing status, a stored "{}" or a parse failure leaves no notification,
                    // so handled stays false and the push is displayed.
                    val notification: UploadNotification? = try {
                        prefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { it != "{}" }?.fromJson(object : TypeToken<UploadNotification>() {}, "")
                    } catch (t: Throwable) {
                        logError(t, 6)
                        null
                    }
                    var handled = false
                    notification?.let {
                        handled = context.handlePdfAction(it, data.optString("project_id"), actionPerformed, notificationId)
                    }

                    if (actionPerformed != "parsed")
                        RedirectTarget.PDF.go(context, data.optString("project_id"), actionPerformed)

                    return handled
                }
                "addon" -> {
                    // Offline devices get false, so the push is shown instead of starting a
                    // conversion.
                    if (hasNoConnection(context)) {
                        logWarning("Push notification prevented from executing file conversion action, device has no connection")
                        return false
                    }
                    logInfo("Push notification executing file conversion action")

                    // getString requires download_url; a missing key throws JSONException out of
                    // this method.
                    val url = data.getString("download_url")
                    context.startFileConversion(url.toFileUrl())
                    return true
                }
                "account_hold" -> {
                    // The preferences of the user named in the payload are used, not necessarily
                    // the current user's. The order id is added to the stored set, and the method
                    // still returns false, so the notification is displayed.
                    val prefs = PreferencesManager.INSTANCE.getPreferences(context, data.getString("user_id"), false)
                    Analytics.track("Account hold detected", true, true)
                    prefs.writeStringSet("prefsKeyAccountHoldOrderIds", prefs.getStringSet("prefsKeyAccountHoldOrderIds") + data.getString("order_id"))
                    val subscription = data.getString("subscription_id")
                    prefs.writeString("prefsKeyPendingAccountHoldProduct", subscription)
                }
            }

            return false
        }

        /**
         * Runs only when the payload has "bdg" and a user is signed in; getInt throws when "bdg"
         * cannot be read as an int.
         */
        fun updateBadgeCount(data: JSONObject?) {
            if (data != null && data.has("bdg") && isSignedIn()) {
                badgeCount = data.getInt("bdg")
                Event("cmdNewNotifications").post(0L)
            }
        }

        fun allowImmediatePush() {
            immediatePushEnabled = true
        }
    }

    /**
     * The stored id is compared with currentUserId in onOSSubscriptionChanged to detect a logout
     * or a user switch.
     */
    override fun setPushUserId(userId: String) {
        subscriptionUserId = userId
    }

    override fun getPushUserId(): String {
        return subscriptionUserId
    }

    /**
     * Empty until setPushUserId runs, so before that any signed-in user counts as a changed user.
     */
    private var subscriptionUserId = ""

    override fun onCreate() {
        super.onCreate()

        // The shared client is rebuilt with a disk cache, and the same instance becomes
        // defaultHttpClient, so both globals point at one client.
        httpClient = httpClient.newBuilder().cache(getDefaultCache(this)).build()
        defaultHttpClient = httpClient

        // Picasso gets its own client and cache, keeping up to 5 idle connections for 10 seconds
        // each.
        val picassoClient = OkHttpClient.Builder()
                .cache(getDefaultPicassoCache(this))
                .connectionPool(okhttp3.ConnectionPool(5, 10L, TimeUnit.SECONDS))
                .build()

        // The Int-to-Boolean adapter is registered only for primitive boolean, so boxed Boolean
        // fields keep Gson's default handling. enableComplexMapKeySerialization writes maps with
        // object keys as arrays of key-value pairs.
        val gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .registerTypeAdapter(Boolean::class.javaPrimitiveType, IntBooleanDeserialization)
                .registerTypeAdapter(Rect::class.java, RectDeserialization)
                .registerTypeAdapter(RectF::class.java, RectFDeserialization)
                .registerTypeAdapter(Licenseable::class.java, LicenseableDeserialization)
                .create()

        // Both counters start at 0 on every process start; the push handlers read them to tell
        // foreground from background.
        ThemeUtils.startedActivityCount = 0
        ThemeUtils.resumedActivityCount = 0
        ThemeUtils.is24HourFormat = DateFormat.is24HourFormat(this)
        // ANDROID_ID can be null; the generated fallback below covers that case.
        ThemeUtils.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        try {
            // A missing TelephonyManager makes the cast throw, which is logged. The carrier name
            // is set only when it is non-empty.
            val networkOperatorName = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
            if (networkOperatorName?.isNotEmpty() == true)
                ThemeUtils.carrierName = networkOperatorName
        } catch (t: Throwable) {
            logError(t, 6)
        }

        ThemeUtils.packageName = packageName
        ThemeUtils.filesDir = filesDir
        ThemeUtils.cacheDir = cacheDir
        // One Resources object fills all three ThemeUtils slots at start.
        resources?.let {
            ThemeUtils.resources = it
            ThemeUtils.baseResources = it
            ThemeUtils.textResources = it
        }
        ThemeUtils.gson = gson

        // Picasso allows the singleton to be set only once and before the first Picasso.get; a
        // second call throws IllegalStateException.
        Picasso.setSingletonInstance(
                Picasso.Builder(this)
                        .addRequestHandler(VideoThumbnailHandler())
                        .downloader(OkHttp3Downloader(picassoClient))
                        .build()
        )

        PreferencesManager.INSTANCE.preloadAll(this)

        // If we couldn't retrieve the device ID, fallback with a randomly generated one
        if (ThemeUtils.deviceId == null) {
            // The generated id is persisted, so it stays the same on later launches until app data
            // is cleared.
            val sp = preferences(null)
            val key = StringIds.key_generated_device_id
            var generatedDeviceId = sp.getStringByRes(key, "")

            if (generatedDeviceId.isEmpty()) {
                generatedDeviceId = "pseudo_id_" + UUID.randomUUID()
                preferences(null).putStringByRes(key, generatedDeviceId)
            }

            ThemeUtils.deviceId = generatedDeviceId
        }

        registerActivityLifecycleCallbacks(SessionListener())

        // preloadAll runs again after addTargets, which registers the showcase preferences and the
        // current user's.
        PreferencesManager.INSTANCE.addTargets("material_showcaseview_prefs", currentUserId())

        PreferencesManager.INSTANCE.preloadAll(this)

        // Initializing Lokalise SDK
        Config.contextHook = LokaliseContextHook()
        LokaliseSDK.init(getString(R.string.lokalise_api_token), getString(R.string.lokalise_project_id), this)
        LokaliseSDK.setPreRelease(false)
        // With no language code, setLocale is skipped and the SDK keeps its default locale.
        val locale = getLanguageCode()?.let { languageToLoad ->
            val countryToLoad = getCountryCode()
            languageToLoad.toLocale(countryToLoad)
        }
        locale?.let {
            LokaliseSDK.setLocale(it.language, it.country)
        }

        ThemeUtils.init(this)

        // Two separate listener instances are registered: the API controller's global callback
        // reports failed requests, and the SDK callback reports translation revisions.
        APIController.instance.setGlobalCallback(LokaliseCallbackListener())
        LokaliseSDK.addCallback(LokaliseCallbackListener())
        LokaliseSDK.updateTranslations()

        // The stored value must parse as an Int; "-1" matches MODE_NIGHT_FOLLOW_SYSTEM. A stored 0
        // is rewritten to "-1" and treated as follow-system. Any other fixed mode, for example 2,
        // first goes through the WebView step.
        var theme = preferences(null).getStringByRes(R.string.prefsKeyTheme, "-1").toInt()
        if (theme == 0) {
            preferences(null).putStringByRes(R.string.prefsKeyTheme, "-1")
            theme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else if (theme != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            try {
                // A WebView is created once before a fixed night mode is applied
                WebView(this)
            } catch (t: Throwable) {
                logError(t, 5)
            }
        }
        AppCompatDelegate.setDefaultNightMode(theme)

        // The screen and drawer enums are handed to the core module as arrays of their interface
        // types.
        Config.screens = Screen.values().toList<FragmentScreen>().toTypedArray()
        Config.drawerItems = DrawerItem.values().toList<NavItem>().toTypedArray()
        if (isVideoEditorApp()) {
            Config.progressDrawable = R.drawable.progress_video_editor
        }
        Config.colorAttr = R.attr.colorQuaternary
        Config.userIdProvider = { currentUserId() }
        Config.setCompanyId(getCompany()?.id)

        AppUtils.defaultFont = R.font.nunito
        AppUtils.italicFont = R.font.nunito_italic
        AppUtils.boldFont = R.font.nunito_bold
        AppUtils.boldItalicFont = R.font.nunito_bold_italic
        // The SERIF and DEFAULT slots get the regular font, and SANS_SERIF and DEFAULT_BOLD get
        // the bold one.
        AppUtils.setSystemTypeface(this, R.font.nunito, "SERIF")
        AppUtils.setSystemTypeface(this, R.font.nunito, "DEFAULT")
        AppUtils.setSystemTypeface(this, R.font.nunito_bold, "SANS_SERIF")
        AppUtils.setSystemTypeface(this, R.font.nunito_bold, "DEFAULT_BOLD")

        // The environment override saved in preferences is applied on every start, before logging
        // and networking services initialize.
        val spoofUrl = preferences(null).string("prefsKeyEnvironmentOverride")
        setEnvironment(spoofUrl, false)

        try {
            val logger = Logger.getLogger(Dorderio::class.java.name)
            // The log rotates over 2 files of 512 KiB each and appends across launches.
            // useParentHandlers false keeps records away from the root handlers.
            val handler = FileHandler(logFilePath(this), 512 * 1024, 2, true).apply {
                formatter = HtmlLogFormatter()
            }
            logger.addHandler(handler)
            logger.useParentHandlers = false
            Companion.logger = logger
        } catch (t: Throwable) {
            logError(t, 6)
        }

        // Firebase reads its project from the google-services values; the reporter below needs it
        FirebaseApp.initializeApp(this)
        // The crash reporter and analytics start only after FirebaseApp is initialized.
        CrashReporter.initialize(this, true)
        Analytics.init(this)

        val qonversionKey = ThemeUtils.getString(R.string.qonversion_key)
        // An empty key resource skips Qonversion entirely; otherwise it runs in analytics launch
        // mode against the production environment.
        if (qonversionKey.isNotEmpty()) {
            Qonversion.initialize(
                    QonversionConfig.Builder(
                            this,
                            qonversionKey,
                            QLaunchMode.Analytics
                    )
                            .setEnvironment(QEnvironment.Production)
                            .build()
            )
        } else {
            logWarning("App is not set up to use Qonversion")
        }

        // Each registration gives LoggerRegistry three sinks (message, exception, message with
        // exception) followed by the numbers they are bound to. The 6 and 7 sinks also reach
        // Crashlytics, the 5 sink only Analytics, and the 4 sink Analytics with shortened stack
        // traces.
        LoggerRegistry.register(
                { msg: String ->
                    CrashReporter.crashlytics?.log(msg)
                    Analytics.log(msg, "#AA0000")
                },
                { e: Throwable ->
                    CrashReporter.crashlytics?.recordException(e)
                    Analytics.log("${exceptionName(e)} ### ${stackTraceString(e)}", "#AA0000")
                },
                { msgDetails: String, e: Throwable ->
                    val detail = Exception(msgDetails, e)
                    CrashReporter.crashlytics?.recordException(detail)
                    Analytics.log("$msgDetails ### ${exceptionName(e)} ### ${stackTraceString(e)}", "#AA0000")
                },
                6, 7
        )

        LoggerRegistry.register(
                { msg: String ->
                    Analytics.log(msg, "#FFC300")
                },
                { e: Throwable ->
                    Analytics.log("${exceptionName(e)} ### ${stackTraceString(e)}", "#FFC300")
                },
                { msgDetails: String, e: Throwable ->
                    Analytics.log("$msgDetails ### ${exceptionName(e)} ### ${stackTraceString(e)}", "#FFC300")
                },
                5
        )

        LoggerRegistry.register(
                { msg: String ->
                    Analytics.log(msg, null)
                },
                { e: Throwable ->
                    Analytics.log("${exceptionName(e)} ### ${shortenStackTrace(stackTraceString(e))}", null)
                },
                { msgDetails: String, e: Throwable ->
                    Analytics.log("$msgDetails ### ${exceptionName(e)} ### ${shortenStackTrace(stackTraceString(e))}", null)
                },
                4
        )

        migrateLegacyData(this)

        // Both discount keys are cleared from the user's preferences on every launch, with a
        // synchronous commit.
        getUserPrefs().editor().remove("prefsKeyOfferingDiscount").remove("prefsKeyBlockShowingDiscount").commit()

        // delete simply returns false when the file is absent.
        File(ThemeUtils.filesDir, "business_categories.json").delete()

        OneSignal.initWithContext(this)
        // OneSignal needs initWithContext before the app id and handlers are set.
        OneSignal.setAppId(getString(R.string.onesignal_app_id))
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
        // setRemoteNotificationReceivedHandler is package-private in OneSignal 4.8.12
        OneSignal::class.java.getDeclaredMethod("setRemoteNotificationReceivedHandler", OneSignal.OSRemoteNotificationReceivedHandler::class.java)
            .apply { isAccessible = true }.invoke(null, this)
        OneSignal.setNotificationOpenedHandler(this)
        OneSignal.setLocationShared(false)

        OneSignal.disableGMSMissingPrompt(true)

        // Cookies are configured when the web editor is used or editor cookies are needed.
        setUpCookies(this, usesWebEditor() || needsEditorCookies())

        // These lifecycle listeners are added after the SessionListener registered earlier, so
        // their callbacks run later in registration order.
        registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        registerActivityLifecycleCallbacks(AppLifecycle)

        Config.fragmentUtils = FragmentUtils()
        Config.fragmentCallbacks = FragmentLifecycleListener()
        Config.sessionCallbacks = com.dorderio.app.utilities.SessionListener()
        Config.prefsStore = RecyclerStrategy()
        Config.viewVisibilityListener = ProgressViewStrategy()

        onAppCreated(this)

        // filesDir is read on the main thread, and the cache and temporary-file cleanup then runs
        // in the background on every launch.
        val filesDir = filesDir
        doAsyncDefault {
            File(filesDir, "shared_images").deleteRecursively()
            VideoProvider.clearCache(null)
            ImageProvider.clearCache(null)
            VideoProvider.deleteTemporaryFiles(null)
            AudioProvider.clearCache(null)
        }

        if (usesWebEditor())
            // Preparation is scheduled through runDelayed with no delay rather than being called
            // inline in onCreate.
            runDelayed(0L) { EditorWebViewer.prepare(this@Dorderio) }
    }

    override fun onEventMainThread(event: Event) {
        when (event.type) {
            "cmdRegisterPushSubscription" -> {
                // An empty or missing event text is passed as a null user id.
                val userId = if (event.text?.isNotEmpty() == true) event.text else null

                registerPushSubscription(userId)
            }
            "cmdCancelPushRegistration" -> {
                OneSignal.removeSubscriptionObserver(this)
            }
        }
    }

    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?) {
        // There are three outcomes. A user mismatch or a pending silent sign-in drops the
        // observer. Otherwise the observer waits until OneSignal reports a user id, then removes
        // itself and registers that id once.
        if (subscriptionUserId != currentUserId()) {
            logInfo("Logged out or user changed, cancelling push subscription")
            OneSignal.removeSubscriptionObserver(this)
        }
        else if (synchronized(lock) { silentSignInLatch.count } > 0L) {
            logInfo("Silent sign in in progress, cancelling push subscription")
            OneSignal.removeSubscriptionObserver(this)
        }
        else {
            if (stateChanges?.to?.userId != null) {
                logInfo("Push subscription complete")

                OneSignal.removeSubscriptionObserver(this)
                // The observer is removed before registering, so a later state change cannot
                // trigger a second registration.
                registerPushSubscription(oneSignalId = stateChanges.to.userId)
            }
        }
    }

    override fun remoteNotificationReceived(context: Context?, notification: OSNotificationReceivedEvent?) {
        // A missing context, event or notification ends the callback early.
        val context = context ?: return
        val notification = notification ?: return
        val data = notification.notification ?: return
        logVerbose("notification received: ${data.rawPayload}")

        // Ids of -1 and 0 are treated as missing and replaced by a random int. That value may be
        // any int, including a negative one, and it is used for both displaying and cancelling.
        val notificationId = data.androidNotificationId.let { id -> if (id in -1..0) SecureRandom().nextInt() else id }

        context.runOnUiThread {
            val handledInCallback = handleNotificationReceived(context, data.title, data.body, data.additionalData, notificationId)

            // Only notifications that were not handled here are displayed
            val completionNotification = if (!handledInCallback) data.mutableCopy().apply { setAndroidNotificationId(notificationId) } else null

            // OneSignal displays the copy passed to complete, with the chosen id; passing null
            // suppresses display.
            notification.complete(completionNotification)

            // Cancelling runs only for handled pushes whose original id is outside -1..0.
            if (handledInCallback && data.androidNotificationId !in -1..0) {
                try {
                    notificationManager(context).cancel(notificationId)
                } catch (t: Throwable) {
                    logError(t, 6)
                }
            }
        }
    }

    /**
     * Plugs into Config.prefsStore. It reports when a screen's list fits entirely on screen, and
     * it keeps cache timestamps in cache entries.
     */
    class RecyclerStrategy : Config.PrefsStore {
        override fun onRecyclerAttached(recycler: Recycler<*>) {
            (recycler.fragment as? ScreenFragment)?.let {
                if (it.showsBottomNavigation) {
                    // Shows the bottom bar when the list is empty or fully visible. For example,
                    // with 5 items and positions 0 to 4 visible, the event is posted.
                    // layoutManager must be set for a non-empty list.
                    if (recycler.isEmpty() || recycler.firstVisiblePosition == 0 && recycler.lastVisiblePosition == recycler.layoutManager!!.itemCount - 1)
                        Event("cmdShowBottomNavigation").post(0L)
                }
            }
        }

        override fun getLongDefault(dataKey: String): Long {
            // Data keys that start with the TEMPLATES key, matched case-sensitively, get the
            // three-hour lifetime; all others get the Recycler default.
            return if (dataKey.startsWith(Screen.TEMPLATES.dataKey, false))
                EnvironmentConfig.threeHoursMillis
            else
                Recycler.DEFAULT_CACHE_LIFETIME
        }

        override fun putLong(value: Long, dataKey: String) {
            // Timestamps live in the cache entry for the data key rather than in preferences, and
            // both accessors use the same entry.
            cacheEntry(dataKey).lastUpdated = value
        }

        override fun getLongValue(dataKey: String): Long {
            return cacheEntry(dataKey).lastUpdated
        }

        override fun onRemovedItem(recycler: Recycler<*>) {
            // After a removal, the check runs again 10 ms later, since the shortened list may now
            // fit on screen.
            runDelayed(10L) {
                onRecyclerAttached(recycler)
            }
        }
    }

    class ProgressViewStrategy : Config.ViewVisibilityListener {
        override fun onViewVisibilityChanged(view: View, visible: Boolean) {
            // Calling stop before start restarts the dot animation from a stopped state. Other
            // views use GONE, so a hidden view gives up its layout space.
            if (view is AMDots) {
                if (visible) {
                    view.stop()
                    view.start()
                } else {
                    view.stop()
                }
            } else {
                view.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    class LokaliseCallbackListener : APICallback<Any>(), LokaliseCallback {
        override fun onFail(request: APIRequest, response: HTTPResponse?, issueType: Int) {
            // Only failures that carry an HTTP response are logged; issueType is not used.
            if (response != null)
                logWarning("Lokalise ${response.responseStatusCode}: ${response.responseText}")
        }

        override fun onTranslationsUpdated(oldRevisionId: Long, newRevisionId: Long) {
            logInfo("Lokalise updated from $oldRevisionId to $newRevisionId")
        }
    }

    /**
     * Installed as Config.contextHook, it wraps contexts with Lokalise resources and clears cached
     * Resources objects when contexts attach or detach.
     */
    class LokaliseContextHook : Config.ContextHook {
        override fun wrapContext(context: Context): Context {
            return try {
                // A null result from wrap throws at the non-null assertion; that and any other
                // failure are logged, and the unwrapped context is returned.
                FixedLokaliseContextWrapper.wrap(context)!!
            } catch (t: Throwable) {
                logError(t)
                context
            }
        }

        override fun localeContext(context: Context): Context {
            // The Resources class to check depends on the SDK's vector-compat mode; a context that
            // already uses it is returned as is to avoid double wrapping.
            val isWrapped = if (LokaliseSDK.getVectorCompatMode()) {
                context.resources is LokaliseResourcesVectorCompat
            } else {
                context.resources is FixedLokaliseResources
            }

            return if (isWrapped)
                context
            else
                wrapContext(context)
        }

        override fun onContextAttached(context: Context) {
            clearCachedResources(context)
        }

        override fun onContextDetached(context: Context) {
            clearCachedResources(context)
        }

        /**
         * Reflective Field handles are looked up on first use and reused by this hook instance.
         */
        var cachedResourcesField: Field? = null
        var cachedThemeResourcesField: Field? = null
        var cachedActivityResourcesField: Field? = null

        /**
         * Works in three steps. It copies uiMode into the application configuration under a fixed
         * night mode. It sets the cached mResources field to null on each matching wrapper type.
         * It then hands the context to Lokalise. getDeclaredField throws NoSuchFieldException when
         * a class lacks the field.
         */
        fun clearCachedResources(context: Context) {
            // Copies the context's night mode into the application configuration when a fixed mode is set
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                // A null applicationContext skips the copy.
                context.applicationContext?.let { it.resources.configuration }?.uiMode = context.resources.configuration.uiMode

            ((context as? ContextWrapper)?.baseContext as? FixedLokaliseContextWrapper)?.mResources = null
            (context as? ContextThemeWrapper)?.let {
                if (cachedResourcesField == null) {
                    cachedResourcesField = ContextThemeWrapper::class.java.getDeclaredField("mResources").apply {
                        isAccessible = true
                    }
                }
                // Activities extend the framework ContextThemeWrapper, so an AppCompatActivity has
                // this field cleared and also the AppCompatActivity field below. The AppCompat
                // ContextThemeWrapper branch runs only for contexts that are not framework
                // wrappers.
                cachedResourcesField!![it] = null
            } ?: run {
                (context as? androidx.appcompat.view.ContextThemeWrapper)?.let {
                    if (cachedThemeResourcesField == null) {
                        cachedThemeResourcesField = androidx.appcompat.view.ContextThemeWrapper::class.java.getDeclaredField("mResources").apply {
                            isAccessible = true
                        }
                    }
                    cachedThemeResourcesField!![it] = null
                }
            }
            (context as? AppCompatActivity)?.let {
                if (cachedActivityResourcesField == null) {
                    cachedActivityResourcesField = AppCompatActivity::class.java.getDeclaredField("mResources").apply {
                        isAccessible = true
                    }
                }
                cachedActivityResourcesField!![it] = null
            }

            if (context != context.applicationContext) {
                LokaliseSDK.getInstance().updateContext(context)
            }

            LokaliseSDK.getInstance().updateContext(context)
        }
    }
}
