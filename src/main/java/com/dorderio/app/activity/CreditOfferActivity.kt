/*
 * Runs a timed offer screen that sells a discounted credit pack beside a full-price one, with a
 * two-minute countdown. onCreate reads the offer from the intent extras, restores the counter and
 * reacted flag, and decides whether the screen stays open. onRestoreState wires the views and
 * starts the once-per-second countdown on mainThreadHandler. Billing callbacks store the two
 * SkuDetails and refresh the price labels through selectPaymentMethod. The
 * "prefsKeyOfferingDiscount" flag is set while the screen is started or resumed and cleared on
 * pause, and every finish records a skip in userPrefs.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import base.editor
import base.getInt
import base.identifier
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.getString
import base.setMaxWidthPadding
import base.setPadding
import base.setPrivate
import com.dorderio.app.utilities.prefs
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.parseInteger
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import app.billing2.AnalyticsLogger
import helpers.formatTime as formatCountdown
import com.dorderio.core.util.logError
import app.networkcheck.ApiResponse
import helpers.fromHtml
import java.util.concurrent.TimeUnit

class CreditOfferActivity : ToolbarActivity(), CreditsIab,
        AdapterView.OnItemSelectedListener {

    override var billingHelper: BillingHelper? = null

    override var purchasesToReplace: List<Purchase>? = null

    override var reason: String = ""
    override var flavor: String? = null

    private lateinit var limitedOffer: LimitedOffer
    
    /**
     * Once true, the countdown stops rescheduling itself and is not posted again in
     * onRestoreState; it is saved and restored across recreation.
     */
    var reacted = false
    private lateinit var mainThreadHandler: Handler

    /**
     * Counts down in seconds: 120 ticks of 1000 ms is about two minutes.
     */
    private var counter: Int = 120

    // Ticks once per second until the offer lapses or the user reacts
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            // The label shows the value after decrementing, so the first tick displays 119
            // seconds.
            counter--

            if (!isLoggedIn) {
                finish()
                return
            }

            findViewById<TextView>(R.id.tvCounter)?.text = TimeUnit.SECONDS.toMillis(counter.toLong()).formatCountdown(TimeUnit.MINUTES.toMillis(1L))

            if (!isDestroyed && !reacted) {

                if (counter > 0) {
                    mainThreadHandler.postDelayed(this, 1_000L)
                } else if (!isDialogShowing()) {
                    AnalyticsLogger.logEvent("Timed credit offer lapsed", mapOf("reason" to reason))

                    // The skip button is clicked, which runs finish, only when the remote pricing
                    // config sets lapse_offers to true; otherwise the screen stays open at zero.
                    if (Dorderio.config?.optJSONObject("pricing")?.optBoolean("lapse_offers") == true)
                        findViewById<FrameLayout>(R.id.bSkip).callOnClick()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

    override fun getLayoutRes() = R.layout.activity_credit_offer

    override val skuIds: List<String> = listOf("credits.3.full.1", "credits.3.discount.1")
    private var primarySkuDetails: SkuDetails? = null
    private var secondarySkuDetails: SkuDetails? = null

    override fun queryInventory(skus: List<String>?, subsSkus: List<String>?, onResult: ((BillingResult) -> Unit)?, callback: (List<SkuDetails>, List<Purchase>) -> Unit) {
        super.queryInventory(skus, subsSkus, onResult, callback)
    }

    override fun getSkuDetails(sku: String): SkuDetails? {
        // A match on the first product id or the first entry of skuIds gives the full-price
        // details; every other id, including unknown ones, gives the discounted details.
        return if (sku == productDetailsList.first() || sku == skuIds.first())
            primarySkuDetails
        else
            secondarySkuDetails
    }

    val extraSkus: ArrayList<String> get() = productDetailsList

    override fun setProductDetails(skuDetails: List<SkuDetails>) {
        // firstOrNull leaves a field null when its product is missing from the result; if
        // productDetailsList has one entry, both fields get the same details.
        primarySkuDetails = skuDetails.firstOrNull { it.sku == productDetailsList.first() }
        secondarySkuDetails = skuDetails.firstOrNull { it.sku == productDetailsList.last() }

        // Prices are only redrawn here for the GOOGLE method, since the other methods do not
        // depend on these SkuDetails.
        if (paymentMethod == PaymentMethod.GOOGLE) {
            selectPaymentMethod(PaymentMethod.GOOGLE)
        }
    }

    fun clearPurchases() {
        // Do nothing
    }

    override fun String.formatSku() = flavored()

    override fun getSkuError(skuDetails: SkuDetails?): Throwable? = skuDetails?.let { startPurchase(it) }

    override fun setOrderId(orderId: String) = showCardPayment(orderId)

    fun Purchase.sendFeedback(
        iabException: String?,
        code: Int,
        requestBody: Any?,
        status: Int?,
        response: Any?
    ): Unit? = showFeedbackForm(
        iabException ?: "purchase_issue",
        code,
        requestBody,
        status,
        response
    )

    override fun closeFeedbackForm() {
        // Do nothing
    }

    override val logName get() = "Credit offer IAB"

    override fun finish() {
        // Every finish, including after a purchase, a lapse or a logout, marks the offer as
        // skipped, stamps the time and increments the repeat count; commit writes synchronously,
        // so the values are stored before the activity closes.
        userPrefs.editor()
            .putBoolean("prefsKeySkippedCreditsOffer", true)
            .putLong("prefsKeyLastSkippedLimitedOffer", System.currentTimeMillis())
            .putInt("prefsKeyLimitedOfferRepeat", userPrefs.getInt("prefsKeyLimitedOfferRepeat") + 1)
            .commit()

        super.finish()
    }

    fun BillingResult.handlePurchaseFailure(skuDetails: SkuDetails?, purchase: Purchase?): Boolean {
        return showVerificationError(skuDetails, purchase)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        hidePaymentView()
        // Registers the spinner and buy button with the creditPacks test hooks.
        creditPacks.dropDown.paymentMethod.set(findViewById<Spinner>(R.id.sPaymentMethod))
        creditPacks.button.buy.set(findViewById<Button>(R.id.bBuyCredit))
        appBarLayout?.setPadding(true)
        findViewById<LinearLayout>(R.id.llBottomHalf).setMaxWidthPadding(true)
        findViewById<TextView>(R.id.tvCounter).text = TimeUnit.SECONDS.toMillis(counter.toLong()).formatCountdown(TimeUnit.MINUTES.toMillis(1L))
        findViewById<Spinner>(R.id.sPaymentMethod).adapter = Iab.PaymentMethodAdapter(this)
        findViewById<Spinner>(R.id.sPaymentMethod).onItemSelectedListener = this
        findViewById<Button>(R.id.bBuyCredit).setOnClickListener {
            // The buy button always purchases the last id in skuIds, the discounted pack.
            payForProduct(skuIds.last())
        }
        findViewById<FrameLayout>(R.id.bSkip).setOnClickListener {
            finish()
        }

        // Config values are resource names resolved with identifier; any failure is logged and the
        // layout's default text stays.
        Dorderio.config?.optJSONObject("pricing")?.optJSONObject("offer_wording")?.let { json ->
            try {
                optStringOrDefault("cta_credits", null, json)?.let {
                    findViewById<Button>(R.id.bBuyCredit).setText(identifier(it, "string"))
                }

                optStringOrDefault("title_credits", null, json)?.let {
                    findViewById<TextView>(R.id.tvOfferHeadline).setText(identifier(it, "string"))
                }
            } catch (t: Throwable) {
                logError(t, 6)
            }
        }

        selectPaymentMethod(paymentMethod)

        // Skipped when the user already reacted, for example after onCreate finished the screen.
        if (!reacted)
            mainThreadHandler.postDelayed(countdownTask, 1_000L)
    }

    override val paymentMethod: PaymentMethod
        get() {
            // The spinner position indexes PaymentMethod.values(), so the adapter's order must
            // match the enum order; without a spinner the first enum value is used.
            return PaymentMethod.values()[findViewById<Spinner>(R.id.sPaymentMethod)?.selectedItemPosition ?: 0]
        }

    override fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        val priceFull = productDetailsList.first().getPriceString(primarySkuDetails, paymentMethod)
        val priceFullNumeric = productDetailsList.first().getPriceValue(primarySkuDetails, paymentMethod)
        val priceDiscounted = productDetailsList.last().getPriceString(secondarySkuDetails, paymentMethod)
        val priceDiscountedNumeric = productDetailsList.last().getPriceValue(secondarySkuDetails, paymentMethod)
        // The pack size is read as an integer from the store description only for GOOGLE; for
        // other methods, or when parsing yields null, the stored "largeCreditPackAmount" is used,
        // defaulting to 30.
        val quantityDiscounted = if (paymentMethod == PaymentMethod.GOOGLE) secondarySkuDetails?.description?.parseInteger() else null
        val q = quantityDiscounted ?: prefs(null).getInt("largeCreditPackAmount", 30)

        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.stock_up_on_credits_and_unlock_tons_of_content_as_you_go).fromHtml()

        findViewById<TextView>(R.id.tvPriceFull).text = priceFull
        findViewById<TextView>(R.id.tvPriceDiscounted).text = getQuantityString(R.plurals.p_s2_for_d1_credits, q, priceDiscounted)
        // The percentage is computed by Iab.savingsPercent from the discounted and full numeric
        // prices.
        findViewById<TextView>(R.id.tvSave).text = formatString(R.string.save_d, Iab.savingsPercent(priceDiscountedNumeric, priceFullNumeric))
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        super<CreditsIab>.onItemSelected(parent, view, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do nothing
    }

    fun stripCurrency(price: String?): String {
        throw NullPointerException()
    }

    override fun onEventMainThread(event: Event) {
        super<CreditsIab>.onEventMainThread(event)
    }

    override fun requireBillingHelper(): BillingHelper {
        return super.requireBillingHelper()
    }

    override fun withSetup(then: (() -> Unit)?) {
        super.withSetup(then)
    }

    override fun runAfterSetup(then: (() -> Unit)?) {
        // After billing setup, existing purchases are queried and then the given continuation
        // runs.
        queryPurchases(then)
    }

    fun unlockOrientation() {
        showProgressAndLockOrientation()
    }

    override fun finishPurchaseFlow() {
        dismissProgressAndUnlockOrientation()
    }

    override fun onSetupFailed() {
        // Redraws the prices even when billing setup fails, so the labels still show values for
        // the selected method.
        selectPaymentMethod(paymentMethod)
    }

    override fun tryPopScreen(): Boolean {
        super.tryPopScreen()
        // Returns true whatever the superclass returns, so the caller treats the back action as
        // handled here.
        return true
    }

    override fun onPurchaseFinished(productId: String?) {
        finishPurchaseFlow()
        // A completed purchase closes the screen through finish, which also records the skip
        // preferences.
        finish()
    }

    override fun resetValidation() {
        // Do nothing
    }

    override fun resetState() {
        dismissProgressAndUnlockOrientation()
    }

    override fun dismissProgress() {
        // Do nothing
    }

    override fun onStart() {
        super.onStart()

        // Starts or reuses the billing connection each time the screen starts, with no follow-up
        // action.
        withSetup(null)

        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("credits", null)) {
            userPrefs.setPrivate("prefsKeyOfferingDiscount", true)
        }
    }

    override fun onResume() {
        super.onResume()

        // Repeats the onStart check, so the flag is set again after onPause cleared it.
        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("credits", null)) {
            userPrefs.setPrivate("prefsKeyOfferingDiscount", true)
        }
    }

    override fun onPause() {
        // Cleared before the superclass pause so the flag is off whenever the screen is not in the
        // foreground.
        userPrefs.setPrivate("prefsKeyOfferingDiscount", false)

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)

        super<CreditsIab>.onSaveInstanceState(outState)

        // Read back in onCreate, so the countdown resumes from where it was and a reacted screen
        // does not restart it.
        outState.putInt("COUNTER", counter)
        outState.putBoolean("REACTED", reacted)
    }

    override fun onDestroy() {
        // Billing is disconnected before the superclass teardown runs.
        disconnectBilling()

        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without an "OFFER" extra, a default credits offer with empty text and 0L is used.
        limitedOffer = intent.extras?.getFromBundle("OFFER", LimitedOfferTypeToken()) ?: LimitedOffer("credits", "", 0L)

        if (savedInstanceState != null) {
            counter = savedInstanceState.getInt("COUNTER")
            reacted = savedInstanceState.getBoolean("REACTED")
        } else {
            userPrefs.setPrivate("prefsKeySeenCreditPacksScreen", true)
        }

        // Created before either superclass onCreate so the handler already exists when the
        // countdown is posted.
        mainThreadHandler = Handler(Looper.getMainLooper())

        super<ToolbarActivity>.onCreate(savedInstanceState)

        super<CreditsIab>.onCreate(savedInstanceState)

        val offerReset = userPrefs.getInt("prefsKeyLimitedOfferRepeat")

        // Appends the number of earlier skips to the analytics reason, for example a repeat count
        // of 2 adds " 2".
        if (offerReset > 0)
            reason += " $offerReset"

        // Logged only on the first creation, not after recreation.
        if (savedInstanceState == null) {
            logPresentedReason("credit packs")
            AnalyticsLogger.logShowOffer("credits", reason)
        }

        // A restored screen always stays open, even if canShow would now refuse the offer.
        if (intent.getBooleanExtra("FROM_REDIRECT", false) || savedInstanceState != null || limitedOffer.canShow("credits", null)) {
            userPrefs.setPrivate("prefsKeyOfferingDiscount", true)
        } else {
            finish()
            // Set after finish so the countdown is never posted for a screen that was turned away.
            reacted = true
        }
    }
}
