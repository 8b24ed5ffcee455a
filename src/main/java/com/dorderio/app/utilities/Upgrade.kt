@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.resources.EnvironmentConfig
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.Incentive
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import app.model.IncentiveCredit
import org.json.JSONObject

/*
 * The ways into the upgrade screen and the credit packs, and the checks that lead there. Access
 * itself is only ever given by the server (roles after a validated purchase).
 */

/** The upgrade screen for [reason]; [proPlus] asks for the Pro+ plan. */
fun Context?.showUpgrade(reason: String, finishOnSuccess: Boolean = false, proPlus: Boolean = false) =
    showUpgradeScreen(reason, offerIfAvailable = !finishOnSuccess, proPlus = proPlus)

/**
 * Both flags keep their defaults: offerIfAvailable is true and the plan is not Pro+.
 */
fun showUpgrade(context: Context?, reason: String) = context.showUpgrade(reason)

/** For Java callers: each set bit of [defaults] leaves that argument to its default. */
@JvmName("showUpgrade")
fun showUpgradeWithDefaults(context: Context?, reason: String, finishOnSuccess: Boolean, proPlus: Boolean, defaults: Int) =
    context.showUpgrade(reason, finishOnSuccess && defaults and 2 == 0, proPlus && defaults and 4 == 0)

fun Context?.openUpgrade(source: String, upgradeToProPlus: Boolean = false) =
    showUpgradeScreen(source, proPlus = upgradeToProPlus)

/**
 * The bits are read by openUpgradeScreen, so a set bit overrides the matching argument.
 */
@JvmName("openUpgrade")
fun openUpgradeWithDefaults(context: Context?, source: String, offerIfAvailable: Boolean, proPlus: Boolean, defaults: Int) =
    openUpgradeScreen(context, source, offerIfAvailable, proPlus, defaults)

fun Context?.openUpgradeScreen(reason: String) = showUpgradeScreen(reason)

/**
 * Bit 2 of defaults forces offerIfAvailable to true. Bit 4 makes proPlus depend on reason: true
 * only when it contains "Use paid" or "Remove background". For example, defaults 6 with "Remove
 * background now" gives true, true, while defaults 0 keeps both arguments as passed.
 */
fun openUpgradeScreen(context: Context?, reason: String, offerIfAvailable: Boolean, proPlus: Boolean, defaults: Int) =
    context.showUpgradeScreen(
        reason,
        if (defaults and 2 != 0) true else offerIfAvailable,
        if (defaults and 4 != 0) reason.contains("Use paid") || reason.contains("Remove background") else proPlus
    )

fun Context?.startUpgrade(reason: String, offerIfAvailable: Boolean, proPlus: Boolean) =
    showUpgradeScreen(reason, offerIfAvailable, proPlus)

fun Context?.showUpsell(reason: String) = showUpgradeScreen(reason)

/**
 * A detached fragment has no activity; the null receiver is passed on.
 */
fun Fragment.showUpgradePrompt() = activity.showUpgradeScreen("Download PDF")

/** Scheduling posts is a Pro+ feature: says so, and offers the upgrade. */
fun Activity.showScheduleUpgradeDialog(reason: String) {
    AlertDialog.Builder(this)
        .setMessage(R.string.schedule_your_designs_to_appear_on_facebook_pinterest_etc)
        .setPositiveButton(R.string.upgrade_now) { _, _ -> showUpgradeScreen(reason, proPlus = true) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** A company member without the permission for a feature: says that the company restricts it. */
fun Fragment.showRestrictionDialog(level: Int) {
    // A detached fragment shows nothing.
    val activity = activity ?: return
    // Levels above 2, such as 3, get the company restriction text; 2 and below get the
    // unsupported-operation one.
    AlertDialog.Builder(activity)
        .setMessage(if (level > 2) R.string.this_feature_is_restricted_by_your_company else R.string.unsupported_operation)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/**
 * Lets the user upgrade when the account has no subscription, then calls back whether it has one:
 * once the upgrade screen is closed, or at once when it already has one.
 */
fun Context?.showSubscriptionGate(callback: (Boolean) -> Unit) = launchUpgrade(this, "Pick premium template", callback)

fun launchUpgrade(context: Context?, reason: String = "Upgrade", onResult: (Boolean) -> Unit) {
    // Already subscribed, or no context to start from: onResult runs at once, before this returns,
    // with the current status.
    if (hasActiveSubscription || context == null) {
        onResult(hasActiveSubscription)
        return
    }
    val application = context.applicationContext as Application
    // Registered on the Application so the wait outlives the calling activity; it stays until an
    // upgrade screen finishes.
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            // isFinishing tells a closed screen apart from one destroyed for a configuration
            // change, which is recreated and must not end the wait.
            if (activity is UpgradeActivity && activity.isFinishing) {
                // Removed before the call, so onResult runs once and the listener does not stay
                // registered.
                application.unregisterActivityLifecycleCallbacks(this)
                // Read when the screen closes, so a purchase made on it counts.
                onResult(hasActiveSubscription)
            }
        }

        // The interface declares these without bodies, so each needs an empty override.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    })
    // Started only after the listener is in place, so its closing cannot be missed.
    context.showUpgradeScreen(reason, offerIfAvailable = false)
}

/** Runs [action] when the account may schedule posts, else offers the upgrade. */
fun Fragment.withSchedulerAccess(action: () -> Unit) {
    // Without access, the Pro+ upgrade screen opens; a detached fragment passes a null activity
    // on.
    if (isSchedulerUnlocked) action() else activity.showUpgradeScreen("Unlock scheduler from projects", proPlus = true)
}

/** The store's subscription page, where the user can cancel or change a plan. */
fun Context.openPlayStoreSubscriptions() = openSubscriptionsInStore()

/** Manages the plan: in the store for store orders, else on the web billing page. */
fun manageSubscriptions(context: Context?) {
    // Without a context, nothing opens.
    context ?: return
    // Any store order id sends the user to the store page; otherwise they go to the web billing
    // page.
    if (orderIds.isNotEmpty()) context.openSubscriptionsInStore()
    else openUrl(context, "${EnvironmentConfig.getWebsiteUrl()}create/billing/?app=1")
}

/**
 * Sends a user with a plan of a sibling app there to manage it: the app when installed (its
 * downgrade screen), else its store listing.
 */
fun Activity.downgradeToApp(app: App, path: String, viaSubActivity: Boolean) {
    // When installed, the deep link to path opens; otherwise the store listing of that package.
    if (app.isInstalled(this)) openDeepLink(app, path, viaSubActivity)
    else openAppInStore(app.packageName)
}

fun Activity.downgradeToPackage(packageName: String, label: String, path: String, viaSubActivity: Boolean) {
    // The label is lowercased and kept to letters only, so "Photo Editor 2" becomes "photoeditor".
    if (App.isPackageInstalled(this, packageName)) openMicroApp(this, packageName, label.lowercase().filter { it.isLetter() }, path, viaSubActivity)
    else openAppInStore(packageName)
}

// Credits

/**
 * Runs [action] when it may be used: at once with unlimited access or without credits in the app;
 * with credits, one is spent; without enough, the credit packs are offered instead.
 */
fun Activity.useCredit(action: () -> Unit) {
    when {
        // Nothing is spent when credits are off, with isPdfPro, or with unlimited credits.
        !creditsEnabled || isPdfPro || hasUnlimitedCredits() -> action()
        credits > 0 -> {
            // One credit is written off before action runs, so 3 becomes 2. At 0 or below, the
            // credit packs are shown instead and action does not run.
            prefs(null).edit().putInt("prefsKeyCredit", credits - 1).apply()
            action()
        }
        else -> showCreditPacks(1, "Use credit")
    }
}

/** Records that the user did an action that a credit is given for (validated the email, ...). */
fun Context?.useCredit(incentive: Incentive) = IncentiveCredit.IncentiveCreditStore.useCredit(incentive)

/** The credit, fetched again; null when it could not be read. */
fun Context?.requestCredit(callback: (Int?) -> Unit) = fetchCredit(callback)

fun fetchCredits(context: Context?, callback: (Int?) -> Unit) = context.fetchCredit(callback)

fun Context?.fetchCreditBalance(callback: (Int?) -> Unit) = fetchCredit(callback)

/** Fetches the credit again and tells the screens ("cmdNotifyCreditChanged"). */
fun Context?.updateCredits() = fetchCredit(null)

fun Context?.notifyCreditsChanged(callback: ((Int?) -> Unit)?) = fetchCredit(callback)

fun Activity?.openCreditPurchase(reason: String) = showCreditPacks(0, reason)

// Account details the setup screens send

/**
 * Sends details of the account ("default_ui", "company_size", ...); [onError] gets a failed
 * response (true when it handled it), [onSuccess] runs when they are stored.
 */
fun Context.updateUserProperties(
    pairs: Array<Pair<String, String>>,
    email: String?,
    onError: ((app.networkcheck.ApiResponse<out Any>) -> Boolean)?,
    onSuccess: () -> Unit
) = updateUserDetails(*pairs, email = email, callback = onError?.let { handler -> { response -> response.status >= 300 && handler(response) } }, andDo = onSuccess)

/** The PDF the user downloads is restricted (a template's): offers the upgrade. */
fun handleRestrictedPdfDownload(context: Context?, reason: String?) =
    context.showUpgradeScreen(reason ?: "Download restricted PDF")

/** Licences of stock media could not be obtained: tells the user. */
fun Context?.handleLicenseFailure() = showToastRes(this, R.string.we_could_not_process_your_request_at_this_time)

/**
 * How many more video projects the user's plan allows (the config's "video.free_projects" without a
 * paid plan); with none left the upgrade screen is offered.
 */
fun ToolbarActivity.freeProjectSlots(): Int {
    // Int.MAX_VALUE, so any "slots > 0" check passes without a limit.
    if (isVideoUnlocked || hasActiveSubscription) return Int.MAX_VALUE
    // Falls back to 3 when the config, its "video" object or "free_projects" is missing.
    val limit = com.dorderio.app.Dorderio.config?.optJSONObject("video")?.optInt("free_projects", 3) ?: 3
    // Never below 0: a limit of 3 with 5 projects gives 0, and with 1 project gives 2.
    val slots = (limit - com.dorderio.app.model.VideoProject.getAllProjects().size).coerceAtLeast(0)
    // Opens the upgrade screen itself when no slot is left, so the caller need not.
    if (slots == 0) showUpgradeScreen("Video projects")
    return slots
}
