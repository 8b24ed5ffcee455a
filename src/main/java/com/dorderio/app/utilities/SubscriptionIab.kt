package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import app.resources.ViewIds
import com.dorderio.core.base.Pager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.showAlertDialog
import java.util.WeakHashMap

/**
 * In-app purchase of a subscription (pro / pro plus plans) on the upgrade and offer screens.
 *
 * A tap on a plan ([subscribe], [onPayClicked]) first checks with the server whether the user is
 * unlocked already ([CheckSubscriptionUnlocked]); if not, the chosen payment method runs
 * ([PaymentMethodDispatch]): Google Play billing or the card form. A purchase is validated on the
 * server ([validateIabReceiptOnServer]) before it is acknowledged; the server decides the roles,
 * so nothing here unlocks a plan by itself.
 *
 * Screens keep some of the flow's state in their own fields and name them their own way; every
 * such name below defaults to another name of the same value, ending in the screen's [State].
 */
interface SubscriptionIab : Iab {

    /** The flow's state for the values a screen does not keep in fields of its own. */
    class State {
        var purchases: List<Purchase>? = null
        var productDetails: List<SkuDetails> = emptyList()
        var flavor: String? = null
        var reason: String = "Unknown"
        var purchasing = false
        var checkPending = false
        var loading = false
        var orderId: String? = null
        var responseCode = 0
        var serverResponse: Any? = null
        var purchaseData: Any? = null
        var paymentProducts: List<String> = emptyList()
        var pendingAction: Any? = null
        var lastPurchase: Purchase? = null
        var accountId: String? = null
        var pendingToken: String? = null
        var pendingRequestCode = 0
        var retryCount = 0
        var productIds: List<String>? = null
        var accountHoldProductIds: List<String>? = null
        var hasSkuDetails = false
        var hasPurchaseHistory = false
    }

    /** Renders every image of an HTML text with the same drawable. */
    interface HtmlImageGetter : Html.ImageGetter

    /** Shows [drawableRes] (a brand logo) in place of the images of an HTML text, one line high. */
    class LogoImageGetter(private val context: Context, @DrawableRes private val drawableRes: Int) : HtmlImageGetter {
        override fun getDrawable(source: String?): Drawable? =
            ContextCompat.getDrawable(context, drawableRes)?.apply {
                val height = (context.resources.displayMetrics.scaledDensity * 16).toInt()
                // Keeps the logo's aspect ratio at a height of 16 sp; a 200×100 logo at
                // scaledDensity 2 gets 64×32 px. A drawable without an intrinsic height (zero or
                // negative) is drawn square.
                val width = if (intrinsicHeight > 0) intrinsicWidth * height / intrinsicHeight else height
                setBounds(0, 0, width, height)
            }
    }

    companion object {
        /**
         * One State per screen instance, held weakly so it is dropped together with the screen;
         * every access goes through a lock on the map. A recreated screen is a new key and starts
         * from a fresh State, so only what saveIabState writes (request code, retry count)
         * outlives recreation.
         */
        internal val states = WeakHashMap<SubscriptionIab, State>()
    }

    /**
     * Created on first read, so reading any of the names below never yields a missing State.
     */
    private val iabState: State
        get() = synchronized(states) { states.getOrPut(this) { State() } }

    // region The screen

    val activity: ToolbarActivity
        get() = this as? ToolbarActivity ?: (this as Fragment).requireActivity() as ToolbarActivity

    val screenFragment: ScreenFragment? get() = this as? ScreenFragment

    /** Why the screen was opened, for analytics ("argReason" with a repeat count). */
    var source: String

    /** The trial prompt is the screen the app starts with; closing it continues into the app. */
    val isPrompt: Boolean get() = activity.isTaskRoot

    /** Standalone apps show one plan with the Google payment only. */
    val isSimplified: Boolean get() = isStandaloneApp()

    val layoutId: Int get() = layoutId()

    fun layoutId(): Int = if (isPrompt) R.layout.activity_upgrade_prompt else R.layout.activity_upgrade

    /** The screen was opened for the pro plus plans ("PRO_PLUS_FLOW"). */
    val isProPlusFlowDefault: Boolean
        get() = activity.intent?.getBooleanExtra("PRO_PLUS_FLOW", false) == true

    /** The prompt can be left without subscribing. */
    val canSkip: Boolean get() = isPrompt

    /** Weekly plans are offered in place of the monthly ones when the pricing config lists them. */
    val weeklyPricing: Boolean
        get() = Dorderio.config?.optJSONObject("pricing")?.optJSONObject("subscriptions_android")?.has("pro_plus_weekly") == true

    fun shouldReplaceMonthlyWithWeekly(): Boolean = weeklyPricing

    /** The prompt may offer the monthly plan first ("replaceInitialAnnualWithMonthlySubscription"). */
    fun shouldReplaceYearlyWithMonthly(): Boolean = isPrompt

    fun isImageLogoEnabled(): Boolean = !isWhiteLabelApp

    fun isFullScreen(): Boolean = isPrompt

    fun isSwipeable(): Boolean = false

    fun showsIndicator(): Boolean = false

    fun isEmbedded(): Boolean = screenFragment != null

    fun isAddOnPurchase(): Boolean = isMicroApp

    /** Guests sign up before they subscribe. */
    fun requiresAccount(): Boolean = isGuest

    fun showsTrialPrompt(): Boolean = !isStandaloneApp()

    fun showsUpsell(): Boolean = !isStandaloneApp()

    /** Purchases are validated on the server before anything else happens with them. */
    fun shouldValidatePurchases(): Boolean = true

    /** The spinner that picks the payment method. */
    val paymentMethodView: View? get() = paymentView

    /** Adds the tour pages shown next to the plans: the pager loads them (loadPages) and tells its adapter. */
    fun addPages() {
        (this as? Pager)?.reload(resetSelection = false)
    }

    /** The app bar casts a shadow only while the content scrolls under it. */
    fun onLiftChanged(lifted: Boolean) {
        // 4 dp in pixels: density 2 gives an elevation of 8 px.
        activity.findViewById<View>(R.id.appBarLayout)?.elevation = if (lifted) 4 * activity.resources.displayMetrics.density else 0f
    }

    /** Sets up the views of the plans: the screen's pages, paging and the payment method picker. */
    fun initSubscriptionView() {
        if (isFullScreen())
            // Lets the prompt's window extend beyond the screen bounds, under the system bars.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        addPages()
        activity.findViewById<View>(ViewIds.llIndicator)?.visibility = if (showsIndicator()) View.VISIBLE else View.GONE
        // Paging by swipe is blocked by consuming the touches; the buttons still page.
        if (!isSwipeable())
            (this as? Pager)?.viewPager?.setOnTouchListener { _, _ -> true }
        setUpBillingViews()
    }

    /** The payment method picker is offered where card payments are possible. */
    fun setUpBillingViews() {
        // Hidden in standalone apps and when credits are enabled.
        paymentMethodView?.visibility = if (isSimplified || isCreditsEnabled) View.GONE else View.VISIBLE
    }

    /** The next onStop of the prompt does not close it (e.g. while the store page is open). */
    fun ignoreNextStop() {
        activity.intent?.putExtra("IGNORE_NEXT_STOP", true)
    }

    /** Leaving the screen does not continue into the main screen. */
    fun skipExitActions() {
        activity.intent?.putExtra("SKIP_EXIT_ACTIONS", true)
    }

    fun onUpPressed(): Boolean {
        // Always handled here, so the caller does no navigation of its own.
        activity.finish()
        return true
    }

    // endregion

    // region State (several names of one value; see the class comment)

    override var flavor: String?
        get() = iabState.flavor
        set(value) {
            iabState.flavor = value
        }

    override var reason: String
        get() = iabState.reason
        set(value) {
            iabState.reason = value
        }

    var cancelledOrderIds: Set<String>

    var accountHoldOrderIds: Set<String>

    /**
     * Another name of purchases.
     */
    override var purchasesToReplace: List<Purchase>?
        get() = purchases
        set(value) {
            purchases = value
        }

    var purchases: List<Purchase>?
        get() = iabState.purchases
        set(value) {
            iabState.purchases = value
        }

    /** A purchase is being made or validated. */
    var processing: Boolean
        get() = pendingFlag
        set(value) {
            pendingFlag = value
        }

    var pendingFlag: Boolean
        get() = iabState.purchasing
        set(value) {
            iabState.purchasing = value
        }

    val isPurchasing: Boolean get() = processing

    /** The purchase last handed to the flow that is not finished yet. */
    var pendingPurchase: Purchase?
        get() = lastPurchase
        set(value) {
            lastPurchase = value
        }

    var lastPurchase: Purchase?
        get() = iabState.lastPurchase
        set(value) {
            iabState.lastPurchase = value
        }

    /** The product the flow continues with once billing is ready. */
    var pendingObject: Any?
        get() = pendingResult
        set(value) {
            pendingResult = value
        }

    var pendingResult: Any?
        get() = iabState.pendingAction
        set(value) {
            iabState.pendingAction = value
        }

    /** The store's details are known (loaded, or passed in the intent). */
    var productDetailsProvided: Boolean
        get() = detailsReceived
        set(value) {
            detailsReceived = value
        }

    var detailsReceived: Boolean
        get() = hasSkuDetails
        set(value) {
            hasSkuDetails = value
        }

    var hasSkuDetails: Boolean
        get() = iabState.hasSkuDetails
        set(value) {
            iabState.hasSkuDetails = value
        }

    /** The user's purchases were read from the store. */
    var purchased: Boolean
        get() = hasPurchaseHistory
        set(value) {
            hasPurchaseHistory = value
        }

    var hasPurchaseHistory: Boolean
        get() = iabState.hasPurchaseHistory
        set(value) {
            iabState.hasPurchaseHistory = value
        }

    fun markHasSkuDetails() {
        hasSkuDetails = true
    }

    fun markHasPurchaseHistory() {
        hasPurchaseHistory = true
    }

    /** The obfuscated account id the purchases are made for. */
    var accountId: String?
        get() = iabState.accountId
        set(value) {
            iabState.accountId = value
        }

    /** Token of the purchase being validated. */
    var pendingToken: String?
        get() = iabState.pendingToken
        set(value) {
            iabState.pendingToken = value
        }

    /** Request code of the screen this one waits for (landing, card payment), 0 when none. */
    var pendingRequestCode: Int
        get() = iabState.pendingRequestCode
        set(value) {
            iabState.pendingRequestCode = value
        }

    fun isWaitingForResult(): Boolean = pendingRequestCode != 0

    /** Server validations retried in this flow. */
    var retryCount: Int
        get() = iabState.retryCount
        set(value) {
            iabState.retryCount = value
        }

    /** The products the screen offers. */
    var productIds: List<String>?
        get() = iabState.productIds
        set(value) {
            iabState.productIds = value
        }

    /** Products whose payment is on hold in the store. */
    var accountHoldProductIds: List<String>?
        get() = iabState.accountHoldProductIds
        set(value) {
            iabState.accountHoldProductIds = value
        }

    var isLoading: Boolean
        get() = iabState.loading
        set(value) {
            iabState.loading = value
            // Each set shows or hides the progress, even when the value is unchanged.
            activity.setProgressVisibility(if (value) View.VISIBLE else View.GONE)
        }

    val isCheckPending: Boolean get() = iabState.checkPending

    val isPurchaseFlowActive: Boolean
        get() = isPurchasing || userPrefs.getStringSet("prefsKeyPendingOrderIds", null)?.isNotEmpty() == true

    /** Setting the order id of a card payment opens the card form for it. */
    var orderId: String?
        get() = iabState.orderId
        set(value) {
            iabState.orderId = value
            // Every non-null value opens the card form, even the same id set twice; null only
            // clears.
            if (value != null) showCardPayment(value)
        }

    val responseCode: Int get() = iabState.responseCode

    val serverResponse: Any? get() = iabState.serverResponse

    /** The user owns a lifetime plan. */
    val isLifetimeOwned: Boolean get() = isVideoLifetimeUnlocked || isProLifetimeUnlocked

    // endregion

    // region Products

    override fun setProductDetails(details: List<SkuDetails>) {
        iabState.productDetails = details
        // An empty list shows the error and leaves hasSkuDetails as it was; setDetails runs either
        // way.
        if (details.isEmpty()) onProductsUnavailable() else markHasSkuDetails()
        setDetails(details)
    }

    /** The store's details arrived: the screen shows their prices (the screens override this). */
    fun setDetails(details: List<SkuDetails>) {
        // Stored here as well, so a screen overriding setDetails without calling this still has
        // the list looked up by getSkuDetails.
        iabState.productDetails = details
    }

    override fun getSkuDetailsFor(sku: String): SkuDetails? = getProductDetails(sku)

    fun getProductDetails(product: String): SkuDetails? = findSkuDetails(product)

    fun findSkuDetails(product: String): SkuDetails? = skuDetailsFor(product)

    fun skuDetailsFor(product: String): SkuDetails? = getSkuDetails(product)

    /**
     * Exact match on the sku; null until the store's details are set.
     */
    fun getSkuDetails(sku: String): SkuDetails? = iabState.productDetails.firstOrNull { it.sku == sku }

    /** The product id as the store knows it in this app's flavour. */
    fun fullSku(sku: String): String = sku.flavored()

    fun formatSku(sku: String): String = sku.flavored()

    fun String.toSku(): String = flavored()

    /** The products of the user's purchases that are subscriptions. */
    fun setPaymentProducts(products: List<String?>) {
        iabState.paymentProducts = products.filterNotNull()
        // onPayClicked starts a purchase of the yearly plan right away, so reporting a ".monthly."
        // product outside the pro plus flow begins a purchase flow.
        if (iabState.paymentProducts.any { it.contains(".monthly.") } && !isProPlusFlowDefault)
            showChangePlanOffer()
    }

    /** A monthly subscriber is offered the yearly plan for the same price. */
    fun showChangePlanOffer() = onPayClicked("pro_plus_annual")

    /** The pricing config may have changed: fetches it and refreshes the prices. */
    fun refreshPricingConfig() {
        activity.fetchConfig(callback = { changed -> onConfigLoaded(changed) })
    }

    fun onConfigLoaded(changed: Boolean) {
        if (changed) refreshUi()
    }

    /** Shows the current prices and plans again. */
    fun refreshUi() = setDetails(iabState.productDetails)

    // endregion

    // region Purchase flow

    /** The purchase flow of [flow] starts (analytics). */
    fun startPurchase(flow: String) = trackPurchaseFlow(flow)

    fun trackPurchaseFlow(flow: String) =
        sendEvent("_purchase.flow", mapOf("flow" to flow, "reason" to reason, "source" to source))

    /** Runs [action] once billing is set up. */
    fun startPurchase(action: () -> Unit) = withSetup(action)

    /** Billing state of the screen: restores the order ids and the reason, then starts billing. */
    fun onCreateBilling(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so reason, account id and order ids are in place when it
        // runs.
        restoreSubscriptionState(savedInstanceState)
        super.onCreate(savedInstanceState)
        if (source.isEmpty()) source = reason
    }

    fun restoreSubscriptionState(savedInstanceState: Bundle?) {
        refreshSubscriptionState()
        // Recomputed from the current user id on every restore, never read from the saved state.
        accountId = app.search.AppUtils.md5(com.dorderio.app.utilities.userId)
        savedInstanceState?.let {
            pendingRequestCode = it.getInt("PENDING_REQUEST_CODE")
            retryCount = it.getInt("RETRY_COUNT")
        }
        // Without "argReason" the reason keeps its value, "Unknown" for a new State.
        reason = activity.intent?.getStringExtra("argReason") ?: reason
        // A source already set is kept; only an empty one takes the reason.
        if (source.isEmpty()) source = reason
    }

    fun saveIabState(outState: Bundle) {
        savePurchasesToReplace(outState)
        outState.putInt("PENDING_REQUEST_CODE", pendingRequestCode)
        outState.putInt("RETRY_COUNT", retryCount)
    }

    fun savePurchasesToReplace(outState: Bundle) = super.onSaveInstanceState(outState)

    /** The cancelled and on-hold orders the store reported earlier. */
    fun refreshSubscriptionState() {
        // A missing preference gives an empty set, so lookups never see null.
        cancelledOrderIds = userPrefs.getStringSet("prefsKeyCancelledOrderIds", null).orEmpty()
        accountHoldOrderIds = userPrefs.getStringSet("prefsKeyAccountHoldOrderIds", null).orEmpty()
    }

    /** Connects billing and checks the user's purchases, then runs [andDo]. */
    fun setup(andDo: (() -> Unit)?) {
        // Once connected, runAfterSetup checks the purchases before andDo runs.
        if (requireBillingHelper().isReady) verifyExistingPurchase(andDo) else withSetup(andDo)
    }

    fun queryPurchases(andDo: (() -> Unit)?) = setup(andDo)

    /**
     * The pending product is handled before the user's purchases are checked.
     */
    override fun runAfterSetup(andDo: (() -> Unit)?) {
        onBillingReady()
        verifyExistingPurchase(andDo)
    }

    /** Checks the user's purchases in the store ([ExistingPurchaseCheck]), then runs [andDo]. */
    fun verifyExistingPurchase(andDo: (() -> Unit)?) = VerifyExistingPurchase(this, andDo ?: {})()

    /**
     * Ending the flow resets processing and the progress, so the screen accepts a new tap.
     */
    override fun onSetupFailed() {
        onBillingUnavailable()
        finishPurchaseFlow()
    }

    /** Shows progress while the store is asked for the user's purchases. */
    fun prepareInventoryQuery() {
        isLoading = true
    }

    fun onCheckStart() {
        iabState.checkPending = true
    }

    /** A product line ("pro_plus_annual") or a product id was tapped. */
    fun onPayClicked(product: String) {
        // A dot marks a full product id, which is bought as is; a product line like
        // "pro_plus_annual" is mapped to candidates, with "discount" and "annual" picking the
        // default id, e.g. "pro_plus_annual_discount" gives "com.dorderio.pro.yearly.discount.2".
        val sku = if ('.' in product) product else {
            val defaultSku = when {
                "discount" in product -> if ("annual" in product) "com.dorderio.pro.yearly.discount.2" else "com.dorderio.pro.monthly.discount.1"
                else -> if ("annual" in product) "com.dorderio.pro.yearly.2" else "com.dorderio.pro.monthly.2"
            }
            val skus = productLineSkus(product, listOf(defaultSku)).map { fullSku(it) }
            // A candidate whose store details are loaded wins, so payWithGoogle finds details;
            // otherwise the first candidate is tried, and an empty list shows the error message.
            skus.firstOrNull { getProductDetails(it) != null } ?: skus.firstOrNull()
        }
        if (sku != null) subscribe(sku) else activity.showErrorMessage()
    }

    /** The main button of an offer: the discounted plan in the pro plus flow, else the yearly plan. */
    fun onUpgradeClicked() = onPayClicked(if (isProPlusFlowDefault) "pro_plus_annual_discount" else "pro_plus_annual")

    /**
     * Buys [product]: guests sign up first ([UpgradeDialog]); then, unless the server says the user
     * is unlocked already, the chosen payment method runs.
     */
    fun subscribe(product: String) {
        sendEvent("_purchase.tap", mapOf("product" to product, "reason" to reason))
        if (requiresAccount()) {
            showAlertDialog(
                activity.alertCompatMessage(
                    activity.getString(R.string.you_must_create_an_account_or_sign_in_with_dorderio_etc), null,
                    UpgradeDialog(this, product)
                )
            )
            return
        }
        // Stored before the server check so the product can still be bought once billing is ready.
        pendingObject = product
        processing = true
        checkSubscription(SubscriptionIabUpgradePaymentAction(paymentMethod, this, product))
    }

    /** Asks the server for the user's roles; [action] runs unless that unlocks the user already. */
    fun checkSubscription(action: () -> Unit) {
        // Cleared again only by finishPurchaseFlow.
        iabState.checkPending = true
        showProgressAndLockOrientation()
        val check = CheckSubscriptionUnlocked(this, action)
        // The lambda runs the check with true.
        activity.unlock(this::isSubscribedToPlan, check) { check(true) }
    }

    /** The plan of this screen is active for the user (server roles). */
    fun isSubscribedToPlan(): Boolean = if (isProPlusFlowDefault) isProSubscriber() else isSubscriber()

    /** The pending product ("item" of the screen) is bought now that its details are known. */
    fun runPendingAction(item: String) = subscribe(item)

    fun handlePendingAction() {
        // The pending product comes first, then the activity's item; with neither there is nothing
        // to do.
        val product = pendingObject as? String ?: activity.itemName ?: return
        // Cleared before buying, so a product without details is dropped here rather than retried
        // on every billing-ready call; subscribe sets it again.
        pendingObject = null
        if (getProductDetails(product) != null) runPendingAction(product)
    }

    fun onBillingReady() = handlePendingAction()

    /** Google Play pays for [product]; without billing or details the user may retry or fix the connection. */
    fun payWithGoogle(product: String) {
        val details = getProductDetails(product)
        if (!requireBillingHelper().isReady || details == null) {
            onPurchaseFailed()
            showAlertDialog(
                activity.alertCompatMessage(activity.getString(R.string.google_sign_in_unavailable_description), null,
                    PayWithGoogleFailureDialog(this, product))
            )
            finishPurchaseFlow()
            return
        }
        // A non-null result of startPurchase counts as a failure; the flow stays open otherwise
        // until the purchase comes back.
        startPurchase(details)?.let { onPurchaseFailed() }
    }

    /** The form of a card payment came back ([pendingRequestCode]) or the sign-up before a purchase. */
    fun onActivityResult(requestCode: Int) {
        // Results for other request codes are ignored; besides the pending one, two fixed codes
        // are accepted.
        if (requestCode != pendingRequestCode && requestCode != 1122 && requestCode != 6002) return
        // Reset to 0 so isWaitingForResult turns false whatever the outcome.
        pendingRequestCode = 0
        if (isSubscribedToPlan()) finishWithStatus(true) else refreshSubscriptionState()
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyPaymentSuccessful" -> event.text?.let { onPurchaseSuccessful(it) }
            "cmdNotifyPaymentDismissed" -> finishPurchaseFlow()
        }
    }

    /** The server confirmed the purchase of [product]: the roles are fetched and the screen closes. */
    fun onPurchaseSuccessful(product: String) {
        onPurchaseSucceeded()
        sendEvent("_purchase.success", mapOf("product" to product, "reason" to reason))
        // The screen closes only when the fetched roles unlock this screen's plan.
        activity.updateUserRoles(this::isSubscribedToPlan, { _, unlocked -> finishWithStatus(unlocked) })
    }

    /** Records [purchase] as the pending purchase of the flow, or clears it with null. */
    fun processPurchase(purchase: Purchase?) {
        pendingPurchase = purchase
        // Token and purchase change together; null clears both.
        pendingToken = purchase?.purchaseToken
    }

    override fun processPurchase(purchase: Purchase, skuDetails: SkuDetails?, justPurchased: Boolean) {
        processing = true
        processPurchase(purchase)
        // shouldValidatePurchases is true here, so this branch runs only where a screen overrides
        // it.
        if (!shouldValidatePurchases()) {
            onSubscriptionRestored()
            return
        }
        // The cancelled flag comes from the order ids read from preferences in
        // refreshSubscriptionState.
        validateIabReceiptOnServer(purchase, skuDetails, purchase.orderId in cancelledOrderIds, justPurchased)
    }

    /** Validates [purchase] on the server ([SubscriptionIabValidateIabReceiptOnServer] handles the answer). */
    fun validateIabReceiptOnServer(purchase: Purchase, productDetails: SkuDetails?, cancelled: Boolean, justPurchased: Boolean) {
        // Either condition is enough: a SUBS product, or, whatever the details say, no sku
        // containing "lifetime" or starting with "credits.". ["com.dorderio.pro.yearly.2"] counts
        // as a subscription, ["x.lifetime"] does not unless its details are SUBS.
        val isSubscription = productDetails?.type == BillingClient.SkuType.SUBS ||
            purchase.skus.none { it.contains("lifetime") || it.startsWith("credits.") }
        purchase.validateOnServer(productDetails, isSubscription,
            SubscriptionIabValidateIabReceiptOnServer(purchase, productDetails, this, cancelled, isSubscription, justPurchased))
    }

    fun showValidationErrorWithDefaults(
        purchase: Purchase,
        productDetails: SkuDetails?,
        justPurchased: Boolean,
        result: ApiResponse<*>,
        retry: () -> Unit = { processPurchase(purchase, productDetails, justPurchased) }
    ) {
        // Counted before the dialog shows; the default retry runs the whole validation again with
        // the same arguments.
        retryCount++
        @Suppress("UNCHECKED_CAST")
        purchase.showValidationError(productDetails, justPurchased, result as ApiResponse<Any>, null, retry)
    }

    /** The server's answer to a validation (roles, expiry). */
    fun setPurchaseData(data: Any?) {
        // Both names hold the same answer.
        iabState.purchaseData = data
        iabState.serverResponse = data
    }

    fun onBillingError(code: Int) {
        iabState.responseCode = code
    }

    /** The purchase belongs to another account of the app. */
    fun showAccountConflictDialog(purchase: Purchase) {
        showAlertDialog(
            activity.alertCompatMessage(
                activity.getString(R.string.please_sign_in_to_s_with_the_same_account, appName()), null,
                ConflictDialog(this, purchase)
            )
        )
    }

    /** Sends a purchase problem to support: the purchase, the server's status and answer. */
    fun sendFeedbackSimple(purchase: Purchase, reason: String, status: Int, result: Any?) {
        purchase.showFeedbackForm(reason, status, result)
    }

    /** Unlocks the plan bought with another payment method (e.g. on the web) by reading the roles again. */
    fun unlockFromOtherPaymentMethod(product: String) {
        onRetryStarted()
        FirestarterK<Any>(activity, "business/users/me", env = EnvironmentConfig.getApiUrl(),
            completion = UnlockFromOtherPaymentMethod(this, product))
    }

    override fun resetValidation() {
        // Clears the server's answer and the pending token so the next validation starts from
        // nothing.
        iabState.responseCode = 0
        iabState.serverResponse = null
        pendingToken = null
    }

    override fun dismissProgress() {
        isLoading = false
    }

    override fun closeFeedbackForm() = com.dorderio.app.utilities.closeFeedbackForm()

    /** The flow is over (done, failed or cancelled); the screen stays. */
    fun finishPurchaseFlow() {
        processing = false
        iabState.checkPending = false
        dismissProgressAndUnlockOrientation()
    }

    /** Closes the flow, and the screen when nothing is left to buy or replace. */
    fun finishIfNoPurchases() {
        // With nothing to replace and no pending purchase the screen closes as unlocked; otherwise
        // it stays.
        if (purchasesToReplace.isNullOrEmpty() && pendingPurchase == null) finishWithStatus(true)
        else finishPurchaseFlow()
    }

    /** Ends the flow; an unlocked user leaves the screen with a positive result. */
    fun finishWithStatus(unlocked: Boolean) {
        // Flow state is reset first, so nothing stays locked when the activity finishes.
        finishPurchaseFlow()
        if (unlocked) {
            onSubscriptionConfirmed()
            notifyProUnlocked(activity)
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else {
            onPurchaseCancelled()
            // The screen stays open; only the result is set.
            activity.setResult(Activity.RESULT_CANCELED)
        }
    }

    // endregion

    // region What the screen does at each step (the screens override these)

    fun onProductsUnavailable() {
        activity.showErrorMessage()
    }

    fun onBillingUnavailable() = onPurchaseFailed()

    fun onPurchaseFailed() {
        sendEvent("_purchase.failed", mapOf("reason" to reason))
    }

    fun onPurchaseCancelled() {
        sendEvent("_purchase.cancelled", mapOf("reason" to reason))
    }

    fun onPurchasePending() {
        sendEvent("_purchase.pending", mapOf("reason" to reason))
    }

    fun onPurchaseSucceeded() = markHasPurchaseHistory()

    fun onSubscriptionRestored() = onPurchasesRestored()

    fun onPurchasesRestored() = markHasPurchaseHistory()

    fun onSubscriptionConfirmed() {
        sendEvent("_purchase.confirmed", mapOf("reason" to reason))
    }

    fun onRetryStarted() {
        retryCount++
    }

    // endregion
}
