/*
 * Shares one in-app purchase flow between a fragment host and an activity host: it resolves the
 * hosting activity, connects the billing helper, loads products and existing purchases, launches
 * purchases and sorts the store's results, then passes confirmed purchases to the implementer's
 * processPurchase. startPurchase records each SKU in the "prefsKeyPendingOrderIds" user preference
 * before launching, and onPurchasesUpdated matches results against that list. purchasesToReplace,
 * flavor and reason are shared state; onCreate should run first so reason and any saved
 * replacement list are set. Paths that show the non-cancelable progress and lock orientation end
 * in dismissProgressAndUnlockOrientation, except where a callback or processPurchase takes over.
 */
package com.dorderio.app.utilities

import app.resources.EnvironmentConfig

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import androidx.fragment.app.Fragment
import com.android.billingclient.api.PurchasesUpdatedListener as PurchasesListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.lockCurrentOrientation
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showNonCancelableDialog
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJSON
import com.dorderio.core.util.unlockOrientation
import com.google.gson.reflect.TypeToken
import com.qonversion.android.sdk.Qonversion
import com.stripe.android.PaymentConfiguration
import common.AppLog
import com.dorderio.core.util.withArgs
import ui.isDarkTheme
import app.search.AppUtils.md5
import extensions.screenName
import extensions.setProductId
import com.dorderio.app.utilities.tintDrawable
import com.dorderio.core.util.toolbarActivity
import app.util.ThemeUtils.formatString
import helpers.getStrings
import helpers.putStrings
import helpers.resourceDrawable
import app.util.ThemeUtils.getString
import ui.secondaryIconColor
import java.text.DecimalFormat
import org.json.JSONObject
import java.text.NumberFormat
import java.util.regex.Pattern
import kotlin.math.roundToInt
import app.networkcheck.ApiResponse as HttpResult

/**
 * Implementers supply the stored properties and abstract hooks, and the interface itself is the
 * purchases listener handed to startConnection in withSetup.
 */
interface Iab : PurchasesListener {

    /**
     * The head of this queue is passed to launchPurchaseFlow as the purchase to replace; some
     * failures drop the head and retry with the next one. It is saved and restored through
     * onSaveInstanceState and onCreate.
     */
    var purchasesToReplace: List<Purchase>?

    var billingHelper: BillingHelper?

    val logName: String get() = "${(this as? Fragment)?.screenName ?: activity!!.javaClass.simpleName} IAB"

    /**
     * Either the host is the ToolbarActivity itself or it is a fragment and its toolbarActivity is
     * used; null when neither applies.
     */
    private val activity: ToolbarActivity? get() = this as? ToolbarActivity ?: (this as? Fragment)?.toolbarActivity

    fun setProductDetails(details: List<SkuDetails>)

    /**
     * Stays null until requestUserFlavor returns a name in loadInventory; showCardPayment and
     * flavored read it.
     */
    var flavor: String?

    var reason: String

    val paymentMethod: PaymentMethod

    /**
     * reason comes from the fragment's arguments first, then the activity's intent extra, and
     * otherwise is "Unknown".
     */
    fun onCreate(savedInstanceState: Bundle?) {
        reason = (this as? Fragment)?.arguments?.getString("argReason")
            ?: activity?.intent?.getStringExtra("argReason")
            ?: "Unknown"
        activity?.let {
            // Production and staging builds use the live Stripe key and every other build uses the
            // test key; nothing is set up without an activity.
            PaymentConfiguration.init(
                it,
                getString(if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) R.string.stripe_key_live else R.string.stripe_key_test)
            )
        }

        // Null when there is no saved state or nothing was saved, which leaves no replacement
        // queue.
        purchasesToReplace = savedInstanceState?.getFromBundle("PURCHASES_TO_REPLACE", object : TypeToken<MutableList<Purchase>>() {})
    }

    /**
     * The list is stored as a JSON string under the key onCreate reads, and the key is removed
     * when the list is null so an old list is not restored.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (purchasesToReplace != null)
            outState.putString("PURCHASES_TO_REPLACE", toJSON(object : TypeToken<List<Purchase>>() {}, purchasesToReplace!!))
        else
            outState.remove("PURCHASES_TO_REPLACE")
    }

    /**
     * The fragment's own view is searched first, then the activity's whole layout.
     */
    val paymentView: View? get() = (this as? Fragment)?.view?.findViewById<View>(R.id.sPaymentMethod) ?: activity?.findViewById<View>(R.id.sPaymentMethod)

    fun hidePaymentView() {
        paymentView?.visibility = View.GONE
    }

    fun resetValidation()

    /**
     * Runs in two stages: when flavor is unknown and the user is powered up and not cautious, it
     * fetches the flavor and calls itself again with the same arguments. The call does not recurse
     * a second time because flavor is then non-null. Otherwise it queries the billing helper,
     * where a null result means success.
     */
    fun loadInventory(
        oneOffSkus: List<String>?,
        subscriptionSkus: List<String>?,
        onFailure: ((BillingResult?)->Unit)?,
        callback: (products: List<SkuDetails>, purchases: List<Purchase>)->Unit
    ) {
        // Puts progress up (or only locks orientation for a hidden ScreenFragment); the success
        // path leaves it up for the callback to end.
        resetState()
        if (flavor == null && isPoweredUp && !isCautious) {
            AppLog.d("$logName checking user flavors")
            (this as? ScreenFragment)?.showProgressDialog(R.string.processing, R.string.loading) ?: activity?.showOrUpdateProgress(R.string.processing, R.string.loading)
            activity?.requestUserFlavor { name ->
                if (name != null) {
                    flavor = name
                    // Retries with flavor set, so this time the inventory branch runs.
                    loadInventory(oneOffSkus, subscriptionSkus, onFailure, callback)
                } else {
                    AppLog.w("$logName failed to get flavors")
                    // A null result tells the caller that the flavor lookup failed before the
                    // store was asked; queryInventory turns it into an ERROR result.
                    onFailure?.invoke(null)
                    dismissProgressAndUnlockOrientation()
                }
            }
        } else {
            AppLog.d("$logName checking existing purchases")
            requireBillingHelper().queryInventory(oneOffSkus, subscriptionSkus) { result, products, purchases ->
                if (result == null)
                    callback(products, purchases)
                else {
                    AppLog.w("$logName failed to get inventory")

                    // Shows a dialog only for response code 5 and a connection toast for -3; other
                    // codes show nothing here.
                    result.showVerificationError(null, null)

                    onFailure?.invoke(result)

                    dismissProgressAndUnlockOrientation()
                }
            }
        }
    }

    /**
     * Created lazily and kept in billingHelper, so every caller and the requireBillingHelper
     * property share one helper.
     */
    fun requireBillingHelper(): BillingHelper {
        if (billingHelper == null) billingHelper = BillingHelper()
        return billingHelper!!
    }

    /** The helper, for callers that name it as a property. */
    val requireBillingHelper: BillingHelper get() = requireBillingHelper()

    /**
     * [loadInventory] for callers whose failure callback takes a result: a failure before the
     * store answered (no flavour) reports an error result.
     */
    fun queryInventory(
        oneOffSkus: List<String>?,
        subscriptionSkus: List<String>?,
        onFailure: ((BillingResult) -> Unit)?,
        callback: (products: List<SkuDetails>, purchases: List<Purchase>) -> Unit
    ) = loadInventory(oneOffSkus, subscriptionSkus, onFailure?.let { failure ->
        { result: BillingResult? ->
            failure(result ?: BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build())
        }
    }, callback)

    /**
     * Returns null once the flow is launched, or the thrown error after logging it.
     */
    fun startPurchase(skuDetails: SkuDetails): Throwable? = try {
        AppLog.d("$logName purchase start")

        val method = paymentMethod.flow
        val product = skuDetails.sku
        // A zero discounted price falls back to the original price; micros divide by one million,
        // so 4990000 becomes 4.99.
        val amount =
            (if (skuDetails.priceAmountMicros > 0L) skuDetails.priceAmountMicros else skuDetails.originalPriceAmountMicros) / 1000000.0
        val currencyCode = skuDetails.priceCurrencyCode
        AnalyticsLogger.logCheckout(method, product, amount, currencyCode, reason)

        showProgressAndLockOrientation()

        // The SKU is recorded as pending before launching so onPurchasesUpdated can tie the
        // store's answer back to this request.
        userPrefs.putStrings(
            "prefsKeyPendingOrderIds",
            userPrefs.getStrings("prefsKeyPendingOrderIds") + skuDetails.sku
        )

        val helper = requireBillingHelper()
        // Only the first purchase in the replacement queue is passed to the flow.
        activity?.let { helper.launchPurchaseFlow(it, skuDetails, purchasesToReplace?.firstOrNull()) }
        null
    } catch (e: Throwable) {
        AppLog.e(e, 6)
        e
    }

    /**
     * Called with justPurchased true after a successful store result and false when the item was
     * already owned.
     */
    fun processPurchase(purchase: Purchase, skuDetails: SkuDetails?, justPurchased: Boolean)

    /**
     * Filters the store's purchases to this account, matches them to pending SKUs, then picks one
     * outcome in order: pending payment, success, verification error during replacement, retry
     * with the next replacement, already owned, billing unavailable, or another failure.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Qonversion syncs only when a key is configured, and its errors are logged without
        // stopping the handling below.
        if (getString(R.string.qonversion_key).isNotEmpty()) {
            try {
                Qonversion.sharedInstance.syncPurchases()
            } catch (t: Throwable) {
                AppLog.e(t, 6)
            }
        }

        val orderIds = userPrefs.getStrings("prefsKeyPendingOrderIds")

        // Ensure purchases belong to us
        val accountId = md5(USER_ID)
        purchases?.removeAll { purchase ->
            val purchaseAccountId = purchase.accountIdentifiers?.obfuscatedAccountId
            purchaseAccountId != null && purchaseAccountId != accountId
        }

        // Uses the first pending SKU for which getSkuDetailsFor returns details; SKUs with no
        // details are skipped.
        val details = orderIds.asSequence().mapNotNull { getSkuDetailsFor(it) }.firstOrNull()
        val purchase = purchases?.firstOrNull {
            it.skus.intersect(orderIds).isNotEmpty() && it.purchaseState != Purchase.PurchaseState.PENDING
        }
        // The product comes from the matched purchase's first SKU, or from the details when no
        // purchase matched.
        val product = purchase?.skus?.firstOrNull() ?: details?.sku

        // Results that this flow did not start, or with no product identified, only dismiss
        // progress.
        if (orderIds.isNotEmpty() && product != null) {
            showProgressAndLockOrientation()

            val responseCode = result.responseCode
            val amount = details?.run { (if (priceAmountMicros > 0L) priceAmountMicros else originalPriceAmountMicros) / 1000000.0 }
            val currencyCode = details?.priceCurrencyCode

            // A product leaves the pending list once its purchase is no longer PENDING, so a later
            // update can still match a pending one.
            if (purchase != null && purchase.purchaseState != Purchase.PurchaseState.PENDING)
                userPrefs.putStrings(
                    "prefsKeyPendingOrderIds",
                    userPrefs.getStrings("prefsKeyPendingOrderIds") - product
                )

            // When the only match is still PENDING, the user is told and the method returns
            // without processing; the SKU stays pending.
            if (purchase == null && purchases?.any {
                    it.skus.intersect(orderIds).isNotEmpty() && it.purchaseState == Purchase.PurchaseState.PENDING
                } == true) {
                AppLog.d("$logName purchase PENDING")

                dismissProgressAndUnlockOrientation()

                activity?.alertCompat(R.string.pending, R.string.payment) {
                    positiveButton(android.R.string.ok) { }
                }.showAlertDialog()

                return
            }

            // Success needs both an OK result and a matched purchase; processPurchase then owns
            // dismissing progress.
            if (result.isOk("$logName purchase failed with result") && purchase != null) {
                AppLog.d("$logName purchase successful")

                if (amount != null && currencyCode != null)
                    AnalyticsLogger.logPurchase(true, paymentMethod.flow, product, amount, currencyCode, reason)

                processPurchase(purchase, details, true)
            } else if (purchasesToReplace?.isNotEmpty() == true && result.showVerificationError(details, purchase)) {
                dismissProgressAndUnlockOrientation()
            } else if (
                details != null && (responseCode == 2 || responseCode == 5 || responseCode == 6)
                && purchasesToReplace?.isNotEmpty() == true
            ) {
                activity?.let { activity ->
                    purchasesToReplace = purchasesToReplace?.drop(1)

                    requireBillingHelper().launchPurchaseFlow(activity, details, purchasesToReplace?.firstOrNull())
                }
            } else if (responseCode == 7 /* ITEM_ALREADY_OWNED */) {
                AppLog.d("$logName purchase already owned")

                if (purchase != null) {
                    processPurchase(purchase, details, false)
                } else if (purchasesToReplace?.isNotEmpty() == true) {
                    activity?.manageSubscription(product)

                    dismissProgressAndUnlockOrientation()
                } else {
                    runAfterSetup { }
                }
            } else if (responseCode == 3 /* BILLING_UNAVAILABLE */) {
                if (amount != null && currencyCode != null)
                    AnalyticsLogger.logPurchase(false, paymentMethod.flow, product, amount, currencyCode, reason)

                // Progress is dismissed when the dialog closes, or at once when no activity was
                // available to show one.
                activity?.alertCompat(R.string.google_sign_in_unavailable_description, R.string.terrible_failure) {
                    positiveButton(R.string.fix) {
                        activity?.fixBillingUnavailable()
                    }

                    negativeButton(android.R.string.cancel) { }
                }?.showAlertDialog()?.setOnDismissListener { dismissProgressAndUnlockOrientation() }
                    ?: dismissProgressAndUnlockOrientation()
            } else {
                if (amount != null && currencyCode != null)
                    AnalyticsLogger.logPurchase(false, paymentMethod.flow, product, amount, currencyCode, reason)

                // Code 1 gets a cancellation toast, 5 the verification dialog, and every other
                // code the generic deal error.
                when (responseCode) {
                    1 -> activity?.showToastRes(R.string.payment_cancelled)
                    5 -> result.showVerificationError(details, purchase)
                    else -> activity.showDealErrorAndRelease()
                }

                dismissProgressAndUnlockOrientation()
            }
        } else {
            dismissProgressAndUnlockOrientation()
        }
    }

    /**
     * Maps a pending SKU to its details; a null result makes onPurchasesUpdated skip that SKU.
     */
    fun getSkuDetailsFor(sku: String): SkuDetails?

    fun Purchase.showValidationError(
        productDetails: SkuDetails?,
        justPurchased: Boolean = false,
        result: HttpResult<Any>,
        unlockResult: HttpResult<Any>? = null,
        retry: ()->Unit = { processPurchase(this, productDetails, justPurchased) }
    ) {
        // By default retry calls processPurchase again for this purchase; the dialog appears only
        // when shouldReportError agrees, given whether either call had no connection.
        resetValidation()
        if (shouldReportError(activity, result.noConnection || unlockResult?.noConnection == true, retry)) {
            activity?.alertCompat(
                formatString(R.string.something_went_wrong_please_contact_s, getString(R.string.premium_at_app_com)),
                null
            ) {
                positiveButton(R.string.retry) {
                    retry()
                }

                neutralPressed(formatString(R.string.contact_s, Defaults.supportEmail)) {
                    AppLog.d("$logName purchase failed, sending feedback")
                    // The support form gets the status and body of the validation call and, when
                    // there was one, of the unlock call.
                    this@showValidationError.showFeedbackForm(
                        "payment_issue",
                        result.status,
                        result.result,
                        unlockResult?.status,
                        unlockResult?.result
                    )
                }

                // Cancelling is offered only for products of type "subs".
                if (productDetails != null && productDetails.type == "subs") {
                    negativeButton(R.string.cancel_subscription) {
                        activity?.manageSubscription(this@showValidationError.skus.firstOrNull() ?: productDetails.sku)
                    }
                }
            }.showAlertDialog(
                (if (this@Iab is SubscriptionIab) upgrade.button.retry else creditPacks.button.retry).key,
                neutralButtonTestKey = feedback.button.contact.key
            )
        }
    }

    /**
     * Runs andDo at once when the helper is ready. Otherwise it starts a connection, unless the
     * host fragment's isDarkTheme is false or the activity is finishing. A non-fragment host
     * counts as passing the first check.
     */
    fun withSetup(andDo: (()->Unit)?) {
        if (requireBillingHelper().isReady) {
            AppLog.d("$logName setup already done")
            andDo?.invoke()
        } else if ((this as? Fragment)?.isDarkTheme != false && activity?.isFinishing != true) {
            AppLog.d("$logName setup start")

            try {
                val helper = requireBillingHelper()
                // Without an activity, it returns without connecting, calling andDo or calling
                // onSetupFailed.
                val activity = activity ?: return
                helper.startConnection(activity, this) { result ->
                    if ((this as? Fragment)?.isDarkTheme == false && this.activity?.isFinishing == true) {
                        AppLog.d("$logName setup interrupted due to activity finished")
                        requireBillingHelper().disconnect()
                        return@startConnection
                    }

                    // Any non-OK result ends in onSetupFailed; code 3 also builds the fix dialog
                    // first.
                    if (!result.isOk("$logName setup failed")) {
                        if (result.responseCode == 3 /* BILLING_UNAVAILABLE */) {
                            this.activity?.alertCompat(R.string.google_sign_in_unavailable_description, R.string.terrible_failure) {
                                positiveButton(R.string.fix) {
                                    this@Iab.activity?.fixBillingUnavailable()
                                }

                                negativeButton(android.R.string.cancel) { }
                            }
                        }

                        onSetupFailed()
                    } else {
                        // andDo goes to the implementer's runAfterSetup, which decides when to
                        // invoke it.
                        runAfterSetup(andDo)
                    }
                }
            } catch (t: Throwable) {
                AppLog.e(t, 6)
                onSetupFailed()
            }
        }
    }

    fun runAfterSetup(andDo: (()->Unit)?)

    fun onSetupFailed()

    /**
     * Status below 300 is passed to the callback with progress still up. A 409 on a one-off
     * purchase consumes it and dismisses progress without calling back. Any other status is
     * reported unless there was no connection, passed to the callback, and then progress is
     * dismissed.
     */
    fun Purchase.validateOnServer(productDetails: SkuDetails?, isSubscription: Boolean, callback: (HttpResult<Any>)->Unit) {
        resetState()
        AppLog.d("$logName validating purchase $orderId, state $purchaseState")

        processGooglePayment(activity, productDetails, isSubscription) { result ->
            val status = result.status
            if (status < 300) {
                callback(result)
            } else if (!isSubscription && status == 409) {
                // The consume result is ignored.
                requireBillingHelper().consumePurchase(this@validateOnServer) { _, _ -> }
                dismissProgressAndUnlockOrientation()
            } else {
                if (!result.noConnection)
                    AppLog.report(Exception("processGooglePayment failed for ${this@validateOnServer.orderId}, purchase will be auto refunded: ${result.status} ${result.result}"))

                callback(result)

                dismissProgressAndUnlockOrientation()
            }
        }
    }

    /**
     * Applies the current flavor, which may still be null.
     */
    fun String.flavored(): String = applyFlavor(flavor)

    /**
     * Clears any earlier progress first, so the dialogs shown below do not stack.
     */
    fun resetState() {
        dismissProgress()
        // A host that is not a ScreenFragment always counts as visible here.
        if ((this as? ScreenFragment)?.isUserVisible != false)
            showProgressAndLockOrientation()
        else
            activity?.lockCurrentOrientation()
    }

    /**
     * The ScreenFragment's own dialog is used when the host is one, otherwise the activity's. Both
     * are made non-cancelable so a tap or back press cannot close them mid-purchase.
     */
    fun showProgressAndLockOrientation() {
        AppLog.d("$logName showProgressAndLockOrientation")
        (this as? ScreenFragment)?.run {
            showProgressDialog(R.string.checking_for_existing_purchases, R.string.loading)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.setCancelable(false)
        } ?: activity?.run {
            showOrUpdateProgress(R.string.checking_for_existing_purchases, R.string.loading)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
        }
        // The orientation stays fixed until dismissProgressAndUnlockOrientation unlocks it.
        activity?.lockCurrentOrientation()
    }

    fun dismissProgressAndUnlockOrientation() {
        AppLog.d("$logName dismissProgressAndUnlockOrientation")
        dismissProgress()
        // Closes the same kind of dialog that showProgressAndLockOrientation opened for this host
        // type.
        if (this is ScreenFragment) dismissProgressDialog() else activity?.dismissDialog()
        activity?.unlockOrientation()
    }

    /**
     * resetState and dismissProgressAndUnlockOrientation call this before their own dialog
     * handling.
     */
    fun dismissProgress()

    fun disconnectBilling() {
        requireBillingHelper().disconnect()
    }

    /**
     * Opens the card payment dialog with reason and the product id with the ".flavor." segment
     * removed. For example, with flavor "x", "pro.x.monthly" becomes "pro.monthly"; with no or
     * empty flavor the id is unchanged.
     */
    fun showCardPayment(product: String) {
        activity?.let { activity ->
            val fragment = DialogScreen.CARD_PAYMENT.create()
            fragment.withArgs(Pair("argReason", reason))
            val flavor = flavor
            fragment.setProductId(
                if (flavor != null && flavor.isNotEmpty()) product.replace(".${this.flavor}.", ".", false) else product
            )
            activity.showDialogFragment(fragment, false)
        }
    }

    fun closeFeedbackForm()

    /**
     * Returns null when there is no activity and Unit otherwise, so callers can chain on the
     * result.
     */
    fun Purchase.showFeedbackForm(
        reason: String,
        status: Int,
        result: Any?,
        unlockStatus: Int? = null,
        unlockResult: Any? = null
    ): Unit? {
        val activity = activity ?: return null
        // Consent is requested only when there is a result body or an unlock status to send.
        activity.contactSupport(Support.PURCHASE, withConsent = result != null || unlockStatus != null) {
            closeFeedbackForm()

            it.put("reason", reason)
                .put("purchase_json", originalJson)
                .put("http_status", status)
                .put("failed_google_order", orderId)
            // JSON results are embedded as objects and anything else as its string form; a roles
            // array in the unlock result takes the place of the whole object.
            if (result is JSONObject)
                it.put("http_result", result)
            else
                it.put("http_result", result?.toString())
            if (unlockStatus != null) {
                it.put("roles_http_status", unlockStatus)
                if (unlockResult is JSONObject)
                    it.put("roles_http_result", unlockResult.optJSONArray("roles") ?: unlockResult)
                else
                    it.put("roles_http_result", unlockResult?.toString())
            }
        }
        return Unit
    }

    // region Utils
    fun logPresentedReason(screen: String) {
        AnalyticsLogger.logEvent("Present $screen", mapOf("reason" to reason))
    }

    /**
     * Keeps the text from the start of the first digit run to the end of the last one. For
     * example, "US$ 1,234.56" gives "1,234.56" and "€5" gives "5". A price with no digits is
     * reported and returned unchanged.
     */
    fun stripFirstNumber(price: String): String {
        val matcher = Pattern.compile("\\d+").matcher(price)
        return if (matcher.find()) {
            val firstIndex = matcher.start()
            var lastIndex = matcher.end()
            while (matcher.find()) lastIndex = matcher.end()
            price.substring(firstIndex, lastIndex)
        } else {
            AppLog.report(Exception("Currency could not be stripped for $price"))
            price
        }
    }

    /**
     * Lists GOOGLE and CARD; getView reuses the drop-down layout so the selected item looks like a
     * list row.
     */
    class PaymentMethodAdapter(context: Context) :
        ArrayAdapter<PaymentMethod>(context, 0, arrayOf(PaymentMethod.GOOGLE, PaymentMethod.CARD)) {

        override fun getView(position: Int, view: View?, parent: ViewGroup): View =
            getDropDownView(position, view, parent)

        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
            // A recycled row view is reused when given and inflated otherwise.
            val itemView = view ?: parent.inflateView(R.layout.item_payment_method, false)
            val method = getItem(position)!!
            val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
            when (method) {
                // Google icons are set as they are, while others are tinted with the secondary
                // icon colour.
                PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> icon.setImageResource(method.getIconRes())
                else -> icon.setImageDrawable(
                    itemView.context?.let {
                        resourceDrawable(method.getIconRes(), it)?.tintDrawable(parent.context.secondaryIconColor)
                    }
                )
            }
            return itemView
        }
    }

    /**
     * savingsPercent returns (1 − pricePerMonth / pricePerYear) × 100 rounded. For example, 5 and
     * 8 give 37.5, which rounds to 38.
     */
    companion object CurrencyFormat {

        /**
         * Uses the default locale's currency format with an empty symbol, so it keeps that
         * locale's grouping and decimals without the currency sign; one instance is shared by all
         * callers.
         */
        val currencyFormat: DecimalFormat = (NumberFormat.getCurrencyInstance() as DecimalFormat).apply {
            val symbols = decimalFormatSymbols
            symbols.currencySymbol = ""
            decimalFormatSymbols = symbols
        }

        /** Savings percentage */
        fun savingsPercent(pricePerMonth: Double, pricePerYear: Double): Int =
            ((1 - pricePerMonth / pricePerYear) * 100).roundToInt()
    }

    /**
     * Returns true only for code 5, after showing a non-cancelable dialog. Code -3 shows a
     * connection toast and returns false, and every other code returns false with no UI.
     */
    fun BillingResult.showVerificationError(productDetails: SkuDetails?, unverifiedPurchase: Purchase?): Boolean {
        val responseCode = responseCode
        if (responseCode == 5) {
            AppLog.report(Exception("$logName purchase failed with $this"))

            resetValidation()

            activity?.alertCompat(
                formatString(R.string.something_went_wrong_please_contact_s, getString(R.string.premium_at_app_com)),
                null
            ) {
                positiveButton(formatString(R.string.contact_s, Defaults.supportEmail)) {
                    AppLog.d("$logName purchase failed, sending feedback")
                    // The host activity is finished before the support form opens from it.
                    this@Iab.activity?.finish()
                    this@Iab.activity?.contactSupport(Support.PURCHASE, withConsent = true) {
                        it.put("reason", "payment_issue").put("response", this@showVerificationError.toString())
                        if (unverifiedPurchase != null)
                            it.put("purchase_json", unverifiedPurchase.originalJson)
                                .put("failed_google_order", unverifiedPurchase.orderId)
                    }
                }

                // Cancelling is offered only when there is an unverified purchase and the product
                // type is "subs".
                if (unverifiedPurchase != null && productDetails != null && productDetails.type == "subs") {
                    negativeButton(R.string.cancel_subscription) {
                        this@Iab.activity?.manageSubscription(unverifiedPurchase.skus.firstOrNull() ?: productDetails.sku)
                    }
                }
            }.showNonCancelableDialog(feedback.button.contact.key)

            return true
        } else if (responseCode == -3) {
            activity?.showToastRes(R.string.please_check_your_connection)
        }

        return false
    }
    // endregion

}
