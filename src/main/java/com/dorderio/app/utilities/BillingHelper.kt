/*
 * Wraps a Google Play BillingClient: it opens and reuses one connection, launches purchase and
 * subscription-change flows, acknowledges and consumes purchases, and collects SKU details and
 * owned purchases for a single inventory callback. queryInventory starts up to four async queries.
 * Their listeners share Ref flags, result lists and an error slot. checkInventoryCompletion, given
 * those shared refs, delivers the stored callback only once all four flags are true.
 * startConnection has to come first, because most calls do nothing while billingClient is null.
 * disconnect drops the client, both listeners and any pending inventory callbacks.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import app.billing2.BillingPurchasesListener
import app.billing2.OneOffSkuDetailsListener
import app.billing2.PurchasesQueryListener
import app.billing2.SubscriptionPurchasesQueryListener
import app.billing2.SubscriptionSkuDetailsListener
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.qonversion.android.sdk.Qonversion
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2
import app.search.AppUtils
import app.common.MapUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * The helper is its own BillingClientStateListener, so the result of each connection attempt is
 * passed to the one-shot setupListener.
 */
class BillingHelper : BillingClientStateListener {

    var billingClient: BillingClient? = null
        private set
    /**
     * This is a one-shot hook. It is cleared when the first setup result arrives, when the service
     * disconnects, or in disconnect.
     */
    private var setupListener: ((BillingResult) -> Unit)? = null
    private var purchaseListener: PurchasesUpdatedListener? = null

    /** The listener of the current [startConnection], read by the client's BillingPurchasesListener; null after [disconnect]. */
    val activePurchaseListener: PurchasesUpdatedListener?
        get() = purchaseListener

    /**
     * Pending inventory callbacks are keyed by callback.hashCode(). If the same callback instance
     * starts a second query before the first one completes, both queries share one entry.
     */
    private val queryCallbacks = ConcurrentHashMap<Int, (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit>()

    override fun onBillingSetupFinished(result: BillingResult) {
        setupListener?.let {
            // The hook is cleared before it is invoked, so each startConnection reports at most
            // one setup result even if setup finishes again later.
            setupListener = null

            // The call is deferred through runDelayed with zero delay, not run inline inside the
            // billing callback.
            runDelayed(0L) {
                it(result)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // After a disconnect the pending setup callback is dropped, so this attempt never reports
        // a result.
        setupListener = null
    }

    /**
     * Create [billingClient] if needed and start a connection to Google Play Billing service.
     */
    fun startConnection(context: Context, listener: PurchasesUpdatedListener, onSetup: ((BillingResult) -> Unit)) {
        // Each call replaces the setup hook. If a connection is already CONNECTING, only the most
        // recent caller is told the result.
        setupListener = onSetup
        purchaseListener = listener
        billingClient?.let {
            // A CLOSED client is thrown away so that a fresh one is built below.
            if (it.connectionState == BillingClient.ConnectionState.CLOSED)
                billingClient = null // Can't use a disconnected client
        }

        if (billingClient == null)
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(BillingPurchasesListener(this)).build()

        // startConnection is skipped while the client is CONNECTING, so repeated calls during
        // setup don't start a second attempt.
        if (billingClient?.let { it.connectionState == BillingClient.ConnectionState.CONNECTING } != true)
            billingClient?.startConnection(this)
    }

    val isReady: Boolean
        get() = billingClient?.isReady == true

    /** [startConnection] for callers that need no purchase updates (a null [listener]). */
    fun connect(context: Context, listener: PurchasesUpdatedListener?, onSetup: (BillingResult) -> Unit) =
        startConnection(context, listener ?: PurchasesUpdatedListener { _, _ -> }, onSetup)

    fun dispose() = disconnect()

    fun disconnect() {
        try {
            // If endConnection throws, the exception is logged and billingClient keeps its old
            // reference. The listeners and pending callbacks below are still cleared.
            billingClient?.endConnection()
            billingClient = null
        } catch (t: Throwable) {
            Logger2.logException(t, 6)
        }

        setupListener = null
        purchaseListener = null
        // Clearing the map means inventory queries still in flight find no callback, and nothing
        // is delivered for them.
        queryCallbacks.clear()
    }

    /**
     * Initiate the UI flow for an in-app purchase or subscription.
     */
    fun launchPurchaseFlow(activity: ToolbarActivity, details: SkuDetails, purchase: Purchase?) {
        billingClient?.let { client ->
            val builder = BillingFlowParams.newBuilder()
            builder.setSkuDetails(details)

            // The account id is the md5 of the user id. It is set only when md5 returns a value.
            AppUtils.md5(getUserId())?.let { builder.setObfuscatedAccountId(it) }

            // A previous purchase turns the flow into a subscription change. Without one, or when
            // the feature check fails, the flow is a plain purchase of details.
            purchase?.let {
                // The old purchase is only passed on when the client's feature check succeeds
                val supported = billingClient?.let { current ->
                    val result = current.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE)
                    result != null && MapUtils.isSuccess(result)
                } == true

                if (supported) {
                    val token = it.purchaseToken
                    // TextUtils.isEmpty(null) is true, so this throws exactly when the old
                    // purchase token is null or empty.
                    if (TextUtils.isEmpty(token) && TextUtils.isEmpty(null)) {
                        throw IllegalArgumentException("Old SKU purchase token/id must be provided.")
                    }
                    val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    updateParams.setOldSkuPurchaseToken(token)
                    // The replacement mode is the same for every upgrade or downgrade.
                    updateParams.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY)
                    builder.setSubscriptionUpdateParams(updateParams.build())
                }
            }

            client.launchBillingFlow(activity, builder.build())
        }
    }

    /**
     * @param callback Receives the error result, if any, along with the loaded SKU details and purchases
     */
    fun queryInventory(oneOffSkus: List<String>? = null, subscriptionSkus: List<String>? = null,
                       partial: Boolean = true, includeInvalidOrderIds: Boolean = true,
                       callback: (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit) {
        // The identity of the callback doubles as the key that the listeners use to find it again
        // in queryCallbacks.
        val cont = callback.hashCode()
        queryCallbacks[cont] = callback

        // A details flag starts true when there are no SKUs of that kind, or when partial is
        // false. For example, oneOffSkus = listOf("a") with partial = true gives false, so details
        // are queried. With partial = false it gives true, details are skipped, and none of that
        // kind reach the callback.
        val oneOffSkuDetailsLoaded = Ref.BooleanRef().apply {
            element = oneOffSkus == null || !partial
        }
        val subscriptionSkuDetailsLoaded = Ref.BooleanRef().apply {
            element = subscriptionSkus == null || !partial
        }
        // The purchase flags start false because both purchase queries are always issued when a
        // client exists.
        val oneOffPurchasesLoaded = Ref.BooleanRef()
        val subscriptionsLoaded = Ref.BooleanRef()
        val errorResult = Ref.ObjectRef<BillingResult?>()

        val oneOffSkuDetails = ArrayList<SkuDetails>()
        val purchases = ArrayList<Purchase>()

        if (!oneOffSkuDetailsLoaded.element) {
            // With no client, no listener is created, so the flags never all become true. The
            // callback then stays in queryCallbacks until disconnect.
            billingClient?.let { client ->
                val parameters = SkuDetailsParams.newBuilder()
                    .apply {
                        // The !! cannot fail here, because a null oneOffSkus would have set the
                        // flag to true above.
                        setSkusList(ArrayList(oneOffSkus!!))
                        setType("inapp")
                    }

                client.querySkuDetailsAsync(parameters.build(), OneOffSkuDetailsListener(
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
                val parameters = SkuDetailsParams.newBuilder()
                    .apply {
                        setSkusList(ArrayList(subscriptionSkus!!))
                        setType("subs")
                    }

                // This listener receives the same oneOffSkuDetails list instance as the one-off
                // listener. As there, its own flag comes first, followed by the other three.
                client.querySkuDetailsAsync(parameters.build(), SubscriptionSkuDetailsListener(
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

        // The ignored order ids are a set union: foreign ids from the user's prefs, plus the
        // global invalid ids when includeInvalidOrderIds is true. Duplicates collapse.
        val ignoredOrderIds = Prefs.getStringSet(getUserPrefs(), "prefsKeyForeignOrderIds") +
            if (includeInvalidOrderIds) Prefs.getStringSet(Prefs.getPreferences(null), "prefsKeyInvalidOrderIds") else emptySet()

        // Purchases are queried whatever the partial flag says. Each purchase listener also gets
        // its SKU list and the ignored order ids.
        billingClient?.queryPurchasesAsync("inapp", PurchasesQueryListener(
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

        billingClient?.queryPurchasesAsync("subs", SubscriptionPurchasesQueryListener(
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

    fun acknowledgePurchase(purchase: Purchase, acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener) {
        var error: Throwable? = null

        try {
            billingClient?.let { client ->
                val builder = AcknowledgePurchaseParams.newBuilder()
                // A missing token throws inside the try, so it is reported through the listener
                // like any other failure.
                val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val params = builder.setPurchaseToken(token)
                    .build()
                client.acknowledgePurchase(params, acknowledgePurchaseResponseListener)
            }
        } catch (t: Throwable) {
            error = t
            Logger2.logException(t, 6)
        }

        // Any exception is handed to the listener as a BillingResult with code 5 and the error
        // message. Without a client, though, the listener is never called.
        error?.let {
            acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().apply {
                    setResponseCode(5)
                    setDebugMessage(Logger2.errorMessage(it))
                }.build()
            )
        }
    }

    fun consumePurchase(purchase: Purchase, listener: ConsumeResponseListener) {
        var error: Throwable? = null

        try {
            billingClient?.let { client ->
                val builder = ConsumeParams.newBuilder()
                val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
                val params = builder.setPurchaseToken(token)
                    .build()
                client.consumeAsync(params, listener)
            }
        } catch (t: Throwable) {
            error = t
            Logger2.logException(t, 6)
        }

        // This mirrors acknowledgePurchase. The failure result goes out together with the
        // purchase's token, which may be null.
        error?.let {
            listener.onConsumeResponse(
                BillingResult.newBuilder().apply {
                    setResponseCode(5)
                    setDebugMessage(Logger2.errorMessage(it))
                }.build(),
                purchase.purchaseToken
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
            errorResult: Ref.ObjectRef<BillingResult?>
        ) {
            // The completion check does nothing until all four flags are set. It is called again
            // by each finishing query, so only the last call gets past this check.
            if (oneOffSkuDetailsLoaded.element && subscriptionSkuDetailsLoaded.element && oneOffPurchasesLoaded.element && subscriptionsLoaded.element) {
                // Purchases are synced to Qonversion only when some were found and a
                // qonversion_key string is set. Sync errors are logged so that the callback still
                // runs.
                if (purchases.isNotEmpty() && ThemeUtils.getString(R.string.qonversion_key).isNotEmpty()) {
                    try {
                        Qonversion.sharedInstance.syncPurchases()
                    } catch (t: Throwable) {
                        Logger2.logException(t, 6)
                    }
                }

                runDelayed(0L) {
                    // remove makes delivery happen at most once per key. A later check for the
                    // same key, or one after disconnect, finds nothing to invoke.
                    val callback = helper.queryCallbacks.remove(cont)

                    callback?.invoke(errorResult.element, skuDetails, purchases)
                }
            }
        }
    }
}
