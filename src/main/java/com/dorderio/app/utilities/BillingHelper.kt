package com.dorderio.app.utilities

import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.billing2.BillingPurchasesListener
import app.billing2.OneOffSkuDetailsListener
import app.billing2.PurchasesQueryListener
import app.billing2.PurchasesQueryListener2
import app.billing2.SubscriptionSkuDetailsListener
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.qonversion.android.sdk.Qonversion
import app.util.Prefs
import app.util.ThemeUtils
import logging.Logger2
import app.search.AppUtils
import common.MapUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

class BillingHelper : h.d_2 {

    private var billingClient: com.android.billingclient.api.b_2? = null
    private var setupListener: ((com.android.billingclient.api.e) -> Unit)? = null
    private var purchaseListener: h.k_2? = null

    private val queryCallbacks = ConcurrentHashMap<Int, (com.android.billingclient.api.e?, List<SkuDetails>, List<Purchase>) -> Unit>()

    /**
     * The listener is cleared before dispatch so a repeated setup notification cannot invoke the
     * same onSetup twice; runDelayed(0) moves the call out of the billing callback.
     */
    override fun onBillingSetupFinished(result: com.android.billingclient.api.e) {
        setupListener?.let {
            setupListener = null

            runDelayed(0L) {
                it(result)
            }
        }
    }

    /**
     * Only the pending setup callback is dropped; the client is kept and is replaced on the next
     * startConnection if its state is 3.
     */
    override fun onBillingServiceDisconnected() {
        setupListener = null
    }

    /**
     * Create [billingClient] if needed and start a connection to Google Play Billing service.
     */
    fun startConnection(context: Context, listener: h.k_2, onSetup: ((com.android.billingclient.api.e) -> Unit)) {
        setupListener = onSetup
        purchaseListener = listener
        billingClient?.let {
            // A client in state 3 is discarded and a fresh one is built below.
            if (it.a == 3)
                billingClient = null // Can't use a disconnected client
        }

        if (billingClient == null)
            billingClient = com.android.billingclient.api.b_2(true, context, BillingPurchasesListener(this))

        // A connection is started unless the client is already in state 1, so repeated calls while
        // in that state do not start a second connection.
        if (billingClient?.let { it.a == 1 } != true)
            billingClient?.h(this)
    }

    val isReady: Boolean
        get() = billingClient?.c() == true

    fun disconnect() {
        try {
            billingClient?.i()
            // The client is cleared only if the end call does not throw; listeners and pending
            // query callbacks are cleared either way.
            billingClient = null
        } catch (t: Throwable) {
            Logger2.logException(t, 6)
        }

        setupListener = null
        purchaseListener = null
        queryCallbacks.clear()
    }

    /**
     * Initiate the UI flow for an in-app purchase or subscription.
     */
    fun launchPurchaseFlow(activity: ToolbarActivity, details: SkuDetails, purchase: Purchase?) {
        billingClient?.let { client ->
            val builder = com.android.billingclient.api.c_2.a_2()
            builder.d = ArrayList<SkuDetails>().apply { add(details) }

            // The user ID is passed only as its MD5 hash and is omitted when hashing returns null.
            AppUtils.md5(getUserId())?.let { builder.a = it }

            purchase?.let {
                // The old purchase is only passed on when the client's feature check succeeds
                val supported = billingClient?.let { current ->
                    val result = if (!current.c()) com.android.billingclient.api.h_2.l
                    else if (current.i) com.android.billingclient.api.h_2.k
                    else com.android.billingclient.api.h_2.o
                    result != null && MapUtils.isSuccess(result)
                } == true

                if (supported) {
                    val token = it.c()
                    // Throws when the old purchase has an empty token, since the second check is
                    // always true.
                    if (TextUtils.isEmpty(token) && TextUtils.isEmpty(null)) {
                        throw IllegalArgumentException("Old SKU purchase token/id must be provided.")
                    }
                    val updateParams = com.android.billingclient.api.c_2.b_2()
                    updateParams.a = token
                    // The replacement mode is fixed at 0 for every upgrade or downgrade.
                    updateParams.b = 0
                    builder.b = updateParams.a
                    builder.c = updateParams.b
                }
            }

            client.d(activity, builder.a())
        }
    }

    /**
     * @param callback Receives the error result, if any, along with the loaded SKU details and purchases
     */
    fun queryInventory(oneOffSkus: List<String>? = null, subscriptionSkus: List<String>? = null,
                       partial: Boolean = true, includeInvalidOrderIds: Boolean = true,
                       callback: (com.android.billingclient.api.e?, List<SkuDetails>, List<Purchase>) -> Unit) {
        // Callbacks are keyed by hashCode, so passing the same lambda instance to two overlapping
        // queries shares one entry and only one of them receives a result.
        val cont = callback.hashCode()
        queryCallbacks[cont] = callback

        // When partial is false, both SKU detail flags start true and no SKU detail requests are
        // made, so only purchases are queried; a null SKU list also counts as already loaded.
        val oneOffSkuDetailsLoaded = Ref.BooleanRef().apply {
            element = oneOffSkus == null || !partial
        }
        val subscriptionSkuDetailsLoaded = Ref.BooleanRef().apply {
            element = subscriptionSkus == null || !partial
        }
        val oneOffPurchasesLoaded = Ref.BooleanRef()
        val subscriptionsLoaded = Ref.BooleanRef()
        val errorResult = Ref.ObjectRef<com.android.billingclient.api.e?>()

        val oneOffSkuDetails = mutableListOf<SkuDetails>()
        val purchases = mutableListOf<Purchase>()

        if (!oneOffSkuDetailsLoaded.element) {
            billingClient?.let { client ->
                val parameters = com.android.billingclient.api.f.a_2()
                    .apply {
                        // Non-null is guaranteed here because the flag is only false when
                        // oneOffSkus is non-null.
                        b = ArrayList(oneOffSkus!!)
                        a = "inapp"
                    }

                client.g(parameters.a(), OneOffSkuDetailsListener(
                    cont,
                    this,
                    oneOffSkuDetails,
                    purchases,
                    oneOffSkuDetailsLoaded,
                    subscriptionSkuDetailsLoaded,
                    oneOffPurchasesLoaded,
                    subscriptionsLoaded,
                    errorResult
                ))
            }
        }

        if (!subscriptionSkuDetailsLoaded.element) {
            billingClient?.let { client ->
                val parameters = com.android.billingclient.api.f.a_2()
                    .apply {
                        // Same guarantee as the one-off branch: subscriptionSkus is non-null
                        // whenever this flag starts false.
                        b = ArrayList(subscriptionSkus!!)
                        a = "subs"
                    }

                client.g(parameters.a(), SubscriptionSkuDetailsListener(
                    cont,
                    this,
                    oneOffSkuDetails,
                    purchases,
                    subscriptionSkuDetailsLoaded,
                    oneOffSkuDetailsLoaded,
                    oneOffPurchasesLoaded,
                    subscriptionsLoaded,
                    errorResult
                ))
            }
        }

        // Order IDs stored for this user and, optionally, app-wide invalid IDs are combined into
        // one set that both purchase listeners use to filter results.
        val ignoredOrderIds = Prefs.getStringSet(getUserPrefs(), "prefsKeyForeignOrderIds") +
            if (includeInvalidOrderIds) Prefs.getStringSet(Prefs.getPrefs(null), "prefsKeyInvalidOrderIds") else emptySet()

        // With no billingClient the purchase flags never become true, so the callback stays
        // registered until disconnect clears it.
        billingClient?.f("inapp", PurchasesQueryListener(
            purchases,
            errorResult,
            oneOffPurchasesLoaded,
            ignoredOrderIds,
            oneOffSkus,
            oneOffSkuDetailsLoaded,
            subscriptionSkuDetailsLoaded,
            subscriptionsLoaded,
            this,
            cont,
            oneOffSkuDetails
        ))

        billingClient?.f("subs", PurchasesQueryListener2(
            purchases,
            errorResult,
            subscriptionsLoaded,
            ignoredOrderIds,
            subscriptionSkus,
            oneOffSkuDetailsLoaded,
            subscriptionSkuDetailsLoaded,
            oneOffPurchasesLoaded,
            this,
            cont,
            oneOffSkuDetails
        ))
    }

    fun acknowledgePurchase(purchase: Purchase, acknowledgePurchaseResponseListener: h.c_2) {
        var error: Throwable? = null

        try {
            billingClient?.let { client ->
                h.b_2.a_2()
                // A missing token throws here and is reported through the listener below instead
                // of escaping.
                val token = purchase.c() ?: throw IllegalArgumentException("Purchase token must be set")
                val params = h.b_2()
                params.a = token
                client.a(params, acknowledgePurchaseResponseListener)
            }
        } catch (t: Throwable) {
            error = t
            Logger2.logException(t, 6)
        }

        // Failures are delivered as a result with code 5 and the error message, so the listener is
        // always called even when the request was never sent.
        error?.let {
            acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(
                com.android.billingclient.api.e().apply {
                    a = 5
                    b = Logger2.errorMessage(it)
                }
            )
        }
    }

    fun consumePurchase(purchase: Purchase, listener: h.f) {
        var error: Throwable? = null

        try {
            billingClient?.let { client ->
                h.e.a_2()
                val token = purchase.c() ?: throw IllegalArgumentException("Purchase token must be set")
                val params = h.e()
                params.a = token
                client.b(params, listener)
            }
        } catch (t: Throwable) {
            error = t
            Logger2.logException(t, 6)
        }

        error?.let {
            listener.onConsumeResponse(
                com.android.billingclient.api.e().apply {
                    a = 5
                    b = Logger2.errorMessage(it)
                },
                purchase.c()
            )
        }
    }

    companion object {
        @JvmStatic
        fun checkInventoryCompletion(
            cont: Int,
            helper: BillingHelper,
            purchases: MutableList<Purchase>,
            skuDetails: List<SkuDetails>,
            oneOffSkuDetailsLoaded: Ref.BooleanRef,
            subscriptionSkuDetailsLoaded: Ref.BooleanRef,
            oneOffPurchasesLoaded: Ref.BooleanRef,
            subscriptionsLoaded: Ref.BooleanRef,
            errorResult: Ref.ObjectRef<com.android.billingclient.api.e?>
        ) {
            // Completion fires only after all four flags are true; each listener sets its own flag
            // and calls this, so whichever finishes last delivers the result exactly once.
            if (oneOffSkuDetailsLoaded.element && subscriptionSkuDetailsLoaded.element && oneOffPurchasesLoaded.element && subscriptionsLoaded.element) {
                // Purchases are synced with Qonversion only when a key is configured and at least
                // one purchase was found; a sync failure is logged and does not block the
                // callback.
                if (purchases.isNotEmpty() && ThemeUtils.getString(R.string.qonversion_key).isNotEmpty()) {
                    try {
                        Qonversion.getSharedInstance().syncPurchases()
                    } catch (t: Throwable) {
                        Logger2.logException(t, 6)
                    }
                }

                // The callback is removed before invoking, so a second completion for the same key
                // finds nothing and does not call it twice.
                runDelayed(0L) {
                    val callback = helper.queryCallbacks.remove(cont)

                    callback?.invoke(errorResult.element, skuDetails, purchases)
                }
            }
        }
    }
}
