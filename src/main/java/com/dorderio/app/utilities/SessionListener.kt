/*
 * Checks session state, billing and the limited offer when the app's session starts, a screen is
 * shown or the session ends, by implementing the session callbacks. On a cold start,
 * onSessionStart records a new session id and start time. It then either resumes a pending account
 * hold or opens a BillingHelper, shows Play's transactional messages and queries inventory. The
 * result goes to checkInventory and then checkAccountHold, which validate purchases with the
 * server, record order ids in preferences and dispose the helper once every callback has finished.
 * State is shared through user preferences, the global prefs(null) store and
 * SessionTracker.instance.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import base.AppLifecycle
import base.getBoolean
import base.getInt
import app.util.getLong
import base.getStringSet
import app.util.putString
import base.putStringSet
import base.remove
import com.dorderio.app.utilities.prefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.Screen
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.cacheEntry
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.checkServerStatus
import com.dorderio.core.base.Config
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.contains
import com.dorderio.core.util.toKey
import core.AppEvent
import core.ExemptActivity
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import remote.StartupTask
import util.APIEvent
import util.PdfImportStatusType
import app.billing2.Defaults
import util.ScheduleComparator
import app.billing2.SessionTracker
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Stateless implementation of Config.SessionCallbacks; every piece of state it reads or writes
 * lives in preferences, Cache or SessionTracker.instance.
 */
class SessionListener : Config.SessionCallbacks {

    /**
     * Order matters here: the inventory check and pending action run before the PDF import,
     * credit, push, offer and schedule steps, which run whether or not billing connects.
     */
    override fun onSessionStart(firstActivity: Activity, isColdStart: Boolean, isPostUpdateUpload: Boolean) {
        // Access the shared HTTP client early so it is set up before the session's requests
        okHttpClient
        // StartupTask runs on its own thread so it does not block the first activity.
        Thread(StartupTask(0)).start()

        // Computed once up front so the billing callbacks below see the value from session start.
        // It needs a signed-in user with no pending action and a first activity that is not a
        // downgrade, landing, Iab or exempt screen and does not skip session checks.
        val updateRolesAndInventory = isUserSignedIn() && !hasPendingAction() && firstActivity !is DowngradeActivity &&
                firstActivity !is LandingActivity && firstActivity !is Iab &&
                firstActivity !is ExemptActivity && !firstActivity.skipsSessionChecks()

        if (isColdStart) {
            val applicationContext = firstActivity.applicationContext

            // Locking on the tracker keeps closing the stale session and starting the new one from
            // interleaving with other tracker calls.
            synchronized(SessionTracker.instance) {
                // A previous session that was never ended is closed before the new one starts
                if (prefs(null).getLong("prefsKeySessionStart") > 0L)
                    SessionTracker.instance.onSessionStopped(applicationContext, false)

                val currentTimeMillis = System.currentTimeMillis()
                // Signed-in users get the user identifier plus the start millis, for example
                // "abc-1234"; guests get a random UUID.
                val sessionId = if (isUserSignedIn()) "${userIdentifier()}-$currentTimeMillis"
                else UUID.randomUUID().toString()

                if (sessionId.isNotEmpty()) prefs(null).putString("prefsKeySessionId", sessionId)
                else prefs(null).remove("prefsKeySessionId")

                SessionTracker.instance.setSessionStart(currentTimeMillis)
                setUpPushNotifications(applicationContext)
                logUsage("_session.start")
            }

            // App-open analytics is skipped when APIEvent is disabled, and a logging failure is
            // reported rather than thrown into session start.
            if (!APIEvent.isDisabled())
                try {
                    APIEvent.firebaseAnalytics?.logEvent("app_open", null)
                } catch (e: Throwable) {
                    Logger2.report(Exception("Could not log app open", e))
                }
        }

        val isFirestarter = firstActivity is LandingActivity
        // Because && binds tighter than ||, the server status is checked for every non-landing
        // first activity, and for the landing activity only when there is neither a signed-in user
        // nor a guest session.
        if (!isFirestarter || !isUserSignedIn() && !hasGuestSession())
            firstActivity.checkServerStatus("session resume")

        // Without a user or guest session there is nothing further to check.
        if (!isUserSignedIn() && !hasGuestSession()) return

        // A pending account hold takes precedence over the inventory check, and its preference is
        // cleared only when resumeAccountHold returns non-null.
        if (getPendingAccountHoldProduct() != null) {
            if (firstActivity.resumeAccountHold(getPendingAccountHoldProduct()!!) != null)
                getUserPrefs().remove("prefsKeyPendingAccountHoldProduct")
        } else if (updateRolesAndInventory) try {
            Logger2.log("IAB checking subscription payments from activity ${firstActivity.javaClass.simpleName}")

            val iab = BillingHelper()
            // Billing callbacks hold the activity weakly so a slow connection does not keep a
            // finished screen alive.
            val firstActivityRef = WeakReference(firstActivity)

            // Failed connection: the helper is released and the account is refreshed from the
            // server instead.
            iab.connect(firstActivity, null) { result ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    iab.dispose()
                    if (updateRolesAndInventory) firstActivityRef.get().refreshAccount()
                } else {
                    // shown is Unit when the activity still exists and null when it has been
                    // collected, in which case the helper is released at once.
                    val shown = firstActivityRef.get()?.let { activity ->
                        // Let Google Play show its transactional in-app messages
                        iab.billingClient?.showInAppMessages(
                            activity,
                            InAppMessageParams.newBuilder()
                                .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                                .build()
                        ) { messageResult ->
                            val restoredPurchaseToken = messageResult.purchaseToken

                            // Inventory is queried only after the in-app message flow reports
                            // back, so a purchase token it returns can be treated as restored by
                            // checkAccountHold.
                            iab.queryInventory(callback = { error, productDetails, purchases ->
                                if (error != null) {
                                    if (updateRolesAndInventory) firstActivityRef.get().refreshAccount()
                                    iab.dispose()
                                } else if (isUserSignedIn()) {
                                    val currentActivity = firstActivityRef.get()
                                    if (currentActivity != null)
                                        checkInventory(currentActivity, iab, restoredPurchaseToken, productDetails, purchases)
                                } else iab.dispose()
                            })
                        }
                        Unit
                    }

                    if (shown == null) iab.dispose()
                }
            }
        } catch (t: Throwable) {
            Logger2.logThrowable(t, 6)
        } else if (hasPendingAction()) {
            firstActivity.processPendingAction(pendingAction(), null)
        }

        // Captured after the billing start so the remaining steps agree on one sign-in state.
        val isSignedIn = isUserSignedIn()

        // An empty "{}" status is treated the same as none, and an unparsable one is logged and
        // treated as none.
        if (!isPostUpdateUpload && isPdfImportEnabled()) {
            val prefs = getUserPrefs()
            val importStatus = try {
                val json = prefs.getString("prefsKeyPdfImportStatus", null)
                if (json != null && json != "{}") fromJson(json, PdfImportStatusType(), "")
                else null
            } catch (t: Throwable) {
                Logger2.logThrowable(t, 6)
                null
            }

            // Passes a null URL and false when no status was stored.
            firstActivity.resumePdfImports(importStatus?.url, importStatus != null && importStatus.isActive)
        }

        // User details and credit are refreshed only for full accounts without a pending action,
        // and not on a post-update upload start.
        if (!isPostUpdateUpload && isSignedIn && !hasPendingAction() && !isLimitedAccount()) {
            firstActivity.refreshUserDetails(null)
            firstActivity.fetchCredit(null)
        }

        if (isSignedIn) Event("cmdRegisterPushSubscription").post(0L)
        LimitedOffer.showDelayed()

        // The delayed limited offer is not shown over the landing, editor or exempt screens.
        if (!isFirestarter && firstActivity !is EditorActivity && firstActivity !is ExemptActivity)
            firstActivity.showLimitedOfferDialogOnceForegrounded()

        // Scheduled posts are fetched only when the cache has none yet. Results are sorted with
        // ScheduleComparator when there are two or more, then the schedule cache entry is stamped
        // with the current time.
        if (!isPostUpdateUpload && isSignedIn && Cache.schedule == null && canSchedule()) {
            fetchScheduledPosts(firstActivity, false) { items ->
                if (items != null) {
                    val list = items.toMutableList()
                    if (list.size > 1) list.sortWith(ScheduleComparator())
                    Cache.updateSchedule(list)
                    cacheEntry(toKey(Screen.SCHEDULE.getName())).lastUpdated = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onEvent(event: AppEvent, activity: Activity) {
        // An offer event is shown immediately only while at least one activity is started.
        if (event is LimitedOffer && AppLifecycle.startedActivities > 0)
            activity.showLimitedOfferDialogOnceForegrounded(offer = event, immediately = true)
    }

    override fun onScreenShown(activity: Activity?, name: String) {
        // As at session start, a pending account hold takes precedence over limited-offer
        // triggers.
        if (getPendingAccountHoldProduct() != null) {
            if (activity != null) {
                if (activity.resumeAccountHold(getPendingAccountHoldProduct()!!) != null)
                    getUserPrefs().remove("prefsKeyPendingAccountHoldProduct")
            }
        } else {
            val triggers = Dorderio.config?.optJSONObject("pricing")?.optJSONArray("limited_offer_triggers_android")
            // A trigger matches the bare screen name or "ActivityClass#name". For activity
            // com.x.Foo and name "pricing", both "pricing" and "com.x.Foo#pricing" are checked;
            // the second form is skipped when the name equals the class name.
            val isLimitedOfferTrigger = triggers != null && (triggers.contains(name) || activity != null &&
                    name != activity.javaClass.name && triggers.contains("${activity.javaClass.name}#$name"))

            if (isLimitedOfferTrigger)
                activity.showLimitedOfferDialogOnceForegrounded()
        }
    }

    override fun onSessionEnd(activity: Activity?, context: Context, isColdStart: Boolean) {
        // Closes the tracked session before the cancel-registration and session-end events are
        // posted.
        SessionTracker.instance.onSessionStopped(context, true)

        Event("cmdCancelPushRegistration").post(0L)
        Event("cmdSessionEnd").post(0L)

        // On a cold-start end, the offer is shown only when the limited-offer repeat count is zero
        // and the activity is not the editor.
        if (isColdStart && activity !is EditorActivity && getUserPrefs().getInt("prefsKeyLimitedOfferRepeat") == 0)
            activity.showLimitedOfferDialogOnceForegrounded()
    }

    /**
     * Looks for a purchase that stopped auto-renewing, validates it and records the cancellation,
     * then hands over to checkAccountHold. When the variant is null or the activity has gone,
     * nothing further runs.
     */
    private fun checkInventory(
        activity: Activity,
        iab: BillingHelper,
        restoredPurchaseToken: String?,
        productDetails: List<SkuDetails>,
        purchases: List<Purchase>
    ) {
        activity.fetchSkuVariant { variant ->
            if (variant != null) try {
                // The activity must still be alive and the app in the foreground before dialogs or
                // screens are started from here.
                if (!activity.isDestroyed && AppLifecycle.startedActivities != 0) {
                    val subscriptionIds = Defaults.subscriptionSkus()
                    // Purchase SKUs are normalized with the variant before being compared with the
                    // subscription SKU list.
                    val subscriptions = purchases.filter { purchase ->
                        purchase.skus.any { normalizeSku(it, variant) in subscriptionIds }
                    }
                    val userPrefs = getUserPrefs()
                    // Copies are made so local additions are written back to preferences only
                    // after validation succeeds.
                    val accountHoldOrderIds = userPrefs.getStringSet("prefsKeyAccountHoldOrderIds").toMutableSet()
                    val cancelledOrderIds = userPrefs.getStringSet("prefsKeyCancelledOrderIds").toMutableSet()

                    // A purchase that no longer renews and is not known to be cancelled yet
                    val cancelledPurchase = purchases.firstOrNull { purchase ->
                        !purchase.isAutoRenewing && purchase.orderId !in cancelledOrderIds &&
                                (purchase in subscriptions || purchase.skus.none {
                                    // A purchase outside the subscription list still counts when
                                    // none of its SKUs is a lifetime SKU or starts with "credits".
                                    it.contains(".lifetime.") || it.startsWith("credits.1.1".substringBefore('.'))
                                })
                    }

                    if (cancelledPurchase != null) {
                        // Matches details through the same variant-normalized SKU used for the
                        // subscription check.
                        val skuDetails = productDetails.firstOrNull { details ->
                            cancelledPurchase.skus.any { normalizeSku(it, variant) == details.sku }
                        }
                        val isSubscription = cancelledPurchase in subscriptions || cancelledPurchase.skus.none {
                            it.contains(".lifetime.") || it.startsWith("credits.1.1".substringBefore('.'))
                        }

                        cancelledPurchase.validate(activity, skuDetails, isSubscription) { response ->
                            if (!activity.isDestroyed && AppLifecycle.startedActivities > 0 && isUserSignedIn()) {
                                // A status below 300, or exactly 402, counts as a confirmed
                                // cancellation. 409 marks the order as foreign in user prefs and
                                // 400 marks it invalid in the global prefs; other failures are
                                // only reported.
                                if (response.status >= 300 && response.status != 402) {
                                    if (response.status == 409) {
                                        userPrefs.putStringSet(
                                            "prefsKeyForeignOrderIds",
                                            userPrefs.getStringSet("prefsKeyForeignOrderIds") + cancelledPurchase.orderId
                                        )
                                    } else if (response.status == 400) {
                                        prefs(null).putStringSet(
                                            "prefsKeyInvalidOrderIds",
                                            prefs(null).getStringSet("prefsKeyInvalidOrderIds") + cancelledPurchase.orderId
                                        )
                                    } else {
                                        Logger2.report(Exception("processGooglePayment failed for ${cancelledPurchase.orderId}, status: ${response.status}"))
                                    }
                                } else {
                                    APIEvent.trackEvent("Premium cancelled on Play Store", mapOf("possible_account_hold" to "n"))
                                    // The order moves from the account-hold set to the cancelled
                                    // set, and both sets are saved.
                                    cancelledOrderIds.add(cancelledPurchase.orderId)
                                    accountHoldOrderIds.remove(cancelledPurchase.orderId)
                                    userPrefs.putStringSet("prefsKeyCancelledOrderIds", cancelledOrderIds)
                                    userPrefs.putStringSet("prefsKeyAccountHoldOrderIds", accountHoldOrderIds)

                                    if (cancelledOrderIds.isEmpty() && !userPrefs.getBoolean("prefsKeyCancelledInApp")) {
                                        refreshSupport()
                                        FragmentArgs.startActivity(activity, DowngradeActivity::class.java, "argFromInApp" to false)
                                        // Leaving validate here skips checkAccountHold for this
                                        // session.
                                        return@validate
                                    }
                                }

                                // Every other path that gets this far, failures included,
                                // continues to the account-hold check.
                                checkAccountHold(
                                    iab, productDetails, purchases, subscriptions, accountHoldOrderIds,
                                    cancelledOrderIds, restoredPurchaseToken, userPrefs, activity
                                )
                            } else iab.dispose()
                        }
                    } else {
                        checkAccountHold(
                            iab, productDetails, purchases, subscriptions, accountHoldOrderIds,
                            cancelledOrderIds, restoredPurchaseToken, userPrefs, activity
                        )
                    }
                }
            } catch (t: Throwable) {
                Logger2.logThrowable(t, 6)
            }
        }
    }

    /**
     * Decides between restoring a held subscription, reporting a lapsed one, or validating each
     * purchase in turn. It releases iab once all pending validations finish.
     */
    private fun checkAccountHold(
        iab: BillingHelper,
        productDetails: List<SkuDetails>,
        purchases: List<Purchase>,
        subscriptions: List<Purchase>,
        accountHoldOrderIds: Set<String>,
        cancelledOrderIds: Set<String>,
        restoredPurchaseToken: String?,
        userPrefs: SharedPreferences,
        activity: Activity
    ) {
        try {
            // Every order id the app has already seen: recorded orders, held, cancelled, foreign
            // and invalid ones.
            val knownOrderIds = userPrefs.getStringSet("prefsKeyOrderIds") + accountHoldOrderIds + cancelledOrderIds +
                    userPrefs.getStringSet("prefsKeyForeignOrderIds") + prefs(null).getStringSet("prefsKeyInvalidOrderIds")

            // A purchase counts as restored when it carries the token from the in-app message, or
            // when it is a held order now in the PURCHASED state.
            val restoredPurchase = purchases.firstOrNull {
                it.purchaseToken == restoredPurchaseToken ||
                        it.orderId in accountHoldOrderIds && it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            val subscriptionExpiration = userPrefs.getLong("prefsKeySubscriptionExpiration")

            // handled is Unit when a restore or downgrade was started; null sends the purchases on
            // to normal processing below.
            val handled = if (restoredPurchase != null) {
                // Here details are matched on the raw SKU, without variant normalization.
                val skuDetails = productDetails.firstOrNull { details -> restoredPurchase.skus.any { it == details.sku } }

                restoredPurchase.validate(activity, skuDetails, true) { response ->
                    iab.dispose()

                    // On success the code waits until the account shows pro access (any SKU
                    // containing ".pro.") or premium access, then sends the restored event. A 400
                    // marks the order invalid, and other statuses leave nothing recorded.
                    if (response.status < 300) {
                        activity.awaitAccountUpdate({
                            if (restoredPurchase.skus.any { it.contains(".pro.") }) hasProAccess() else hasPremiumAccess()
                        }, null) {
                            APIEvent.sendEvent("Account hold restored", true, true)
                        }
                    } else if (response.status == 400) {
                        prefs(null).putStringSet(
                            "prefsKeyInvalidOrderIds",
                            prefs(null).getStringSet("prefsKeyInvalidOrderIds") + restoredPurchase.orderId
                        )
                    }
                }
                Unit
            } else if (0L < subscriptionExpiration && subscriptionExpiration < System.currentTimeMillis()) {
                // An order that is known but no longer among the current purchases
                val cancelledOrderId = knownOrderIds.firstOrNull { orderId -> purchases.none { it.orderId == orderId } }

                if (cancelledOrderId != null) {
                    iab.dispose()

                    APIEvent.trackEvent("Premium cancelled on Play Store", mapOf("possible_account_hold" to "y"))

                    // New sets are written rather than the ones passed in being changed.
                    userPrefs.putStringSet("prefsKeyCancelledOrderIds", cancelledOrderIds + cancelledOrderId)
                    userPrefs.putStringSet("prefsKeyAccountHoldOrderIds", accountHoldOrderIds - cancelledOrderId)

                    // When the user cancelled in the app, handled stays null, so processing below
                    // still runs.
                    if (!userPrefs.getBoolean("prefsKeyCancelledInApp")) {
                        FragmentArgs.startActivity(activity, DowngradeActivity::class.java, "argFromInApp" to false)
                        Unit
                    } else null
                } else null
            } else null

            if (handled == null) {
                // Every purchased item is processed except subscriptions that are already
                // acknowledged.
                val purchasesToProcess = purchases.asSequence().filter {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED && (it !in subscriptions || !it.isAcknowledged)
                }

                // One extra count keeps the helper alive while callbacks start. With two
                // purchases, waiting starts at 3, drops to 2 at once, and the second callback to
                // finish disposes the helper.
                var waiting = purchasesToProcess.count() + 1

                fun decrementWaiting() {
                    synchronized(waiting) {
                        if (--waiting == 0) iab.dispose()
                    }
                }

                // Releases the extra count, which disposes the helper right away when nothing needs processing
                decrementWaiting()

                for (purchase in purchasesToProcess) {
                    val isSubscription = purchase in subscriptions || purchase.skus.none {
                        it.contains(".lifetime.") || it.startsWith("credits.1.1".substringBefore('.'))
                    }
                    // Credit is read before validation so a gain can be detected afterwards. For
                    // example, 5 before and 15 after means the pack was delivered.
                    val originalCredit = if (isSubscription) 0 else creditCount()
                    val skuDetails = productDetails.firstOrNull { details -> purchase.skus.any { it == details.sku } }

                    purchase.validate(activity, skuDetails, isSubscription) { response ->
                        if (response.status < 300)
                            Logger2.log("IAB purchase of ${purchase.skus.joinToString()} validation successful from session start")

                        // Subscriptions are acknowledged and lifetime purchases consumed, but only
                        // after the account shows the matching access level.
                        if ((isSubscription || purchase.skus.any { it.contains(".lifetime.") }) && response.status < 300) {
                            activity.awaitAccountUpdate({
                                if (purchase.skus.any { it.contains(".pro.") }) hasProAccess() else hasPremiumAccess()
                            }, null) {
                                if (isSubscription) iab.acknowledgePurchase(purchase) { decrementWaiting() }
                                else iab.consumePurchase(purchase) { _, _ -> decrementWaiting() }
                            }
                        } else if (response.status < 300) {
                            // A credit pack is consumed and the reward screen shown only if credit
                            // rose above its earlier value. Otherwise it is left unconsumed and
                            // the count is still released.
                            activity.fetchCredit { credit ->
                                if (credit != null && credit > originalCredit) {
                                    iab.consumePurchase(purchase) { _, _ -> decrementWaiting() }
                                    FragmentArgs.startActivity(activity, CreditRewardActivity::class.java)
                                } else {
                                    if (credit != null)
                                        Logger2.report(Exception("No credit gained after buying credit pack, purchase was not consumed and will be auto refunded, WAS $originalCredit, IS $credit"))
                                    decrementWaiting()
                                }
                            }
                        } else if (response.status == 400) {
                            prefs(null).putStringSet(
                                "prefsKeyInvalidOrderIds",
                                prefs(null).getStringSet("prefsKeyInvalidOrderIds") + purchase.orderId
                            )
                            decrementWaiting()
                        } else if (!isSubscription && response.status == 409) {
                            iab.consumePurchase(purchase) { _, _ -> decrementWaiting() }
                        } else decrementWaiting()
                    }
                }
            }
        } catch (t: Throwable) {
            Logger2.logThrowable(t, 6)
        }
    }

    companion object {
        /**
         * Read only for a signed-in user; otherwise there is no pending product.
         */
        fun getPendingAccountHoldProduct() =
            when {
                isUserSignedIn() -> getUserPrefs().getString("prefsKeyPendingAccountHoldProduct", null)
                else -> null
            }
    }
}
