package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.certificates.R
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.showToastRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.OneSignal
import com.dorderio.core.util.Logger2

object CrashReporter {
    var crashlytics: FirebaseCrashlytics? = null
    val recentErrors = LinkedHashSet<String>()

    fun initialize(ctx: Context, reportPreviousCrash: Boolean) {
        // The second check runs only when the first leaves disabled false, so collection is on
        // only if reporting is allowed, consent is given and this is not a debug build.
        var disabled = !(isCrashReportingAllowed() && OneSignal.userProvidedPrivacyConsent())
        if (!disabled)
            disabled = Logger2.isDebugBuild(ctx)

        // The instance is fetched once and reused, so repeated calls only re-apply the collection
        // flag.
        if (crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance()
        }
        crashlytics!!.setCrashlyticsCollectionEnabled(!disabled)

        if (!disabled)
            // Pending reports are sent only when collection is on.
            crashlytics!!.checkForUnsentReports()

        // Without reportPreviousCrash the user sees no toast or form, even after a crash.
        if (reportPreviousCrash && crashlytics!!.didCrashOnPreviousExecution()) {
            AnalyticsLogger.logDebug("App start after crash", "red")

            showToastRes(ctx, R.string.something_went_terribly_wrong_please_open_the_app_and_help_us_help_you)

            // Keep the previously registered callback and run it before opening the crash feedback form
            val doOnLogin = Dorderio.activityCallback
            Dorderio.activityCallback = {
                doOnLogin?.invoke(it)
                showFeedbackForm(it, Support.CRASH)
            }
        }
    }

    fun setUser(currentUid: String?) {
        try {
            val deviceLocale = "${getLanguageOverride() ?: getLocale().getLanguageCode()}_${getCountryOverride() ?: getLocale().country}"
            // A null or empty uid becomes "dummy".
            crashlytics?.setUserId(currentUid.orEmpty().ifEmpty { "dummy" })
            crashlytics?.setCustomKey("locale", deviceLocale)
            Logger2.log("Crashlytics set uid: $currentUid, locale: $deviceLocale")
        }
        catch (t: Throwable) {
            // Any failure while building the locale or setting keys is recorded, not thrown.
            crashlytics?.recordException(t)
        }
    }
}
