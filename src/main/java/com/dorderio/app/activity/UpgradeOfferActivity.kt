/*
 * Shows a timed discount offer for an upgrade subscription, counting down from three minutes and
 * closing when the offer stops being available or, if remote pricing config asks for it, when time
 * runs out. onCreate picks the full-price and discounted product lines from saved state, intent
 * extras or the offer period, optionally takes store details passed in the intent, and starts
 * billing. onCreateView wires the views and starts the countdown. Store details arriving through
 * setDetails or billing readiness feed updatePrice, which builds the savings percentage and
 * per-period texts from store prices or stored card prices. secondsLeft, reacted and both product
 * lines survive recreation, and every finish records a skip in user prefs.
 */
package com.dorderio.app.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.automationAvailable
import com.dorderio.app.utilities.backgroundRemoverHidden
import com.dorderio.app.utilities.hasAccount
import com.dorderio.app.utilities.inviteFriendsEnabled
import com.dorderio.app.utilities.isBusinessAccount
import com.dorderio.app.utilities.orderOfProductLine
import com.dorderio.app.utilities.priceString
import com.dorderio.app.utilities.schedulerAvailable
import com.dorderio.app.utilities.upgradeOfferAvailable
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.getIntentExtra
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.percentSign
import com.dorderio.core.util.capitalizeLocalized
import com.dorderio.core.util.trimmedText
import com.google.gson.reflect.TypeToken
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import common.OfferScreen
import app.util.Prefs
import com.dorderio.app.utilities.appLocale
import com.dorderio.app.utilities.colorToHex
import ui.displayMetrics
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.getString
import base.resourceId
import ui.setOnApplyWindowInsets
import kotlinx.android.synthetic.main.activity_upgrade_offer.*
import common.AppLog
import app.search.AppUtils
import helpers.formatTime as formatCountdown
import java.util.concurrent.TimeUnit
import kotlin.Pair

class UpgradeOfferActivity : ToolbarActivity(),
        SubscriptionIab, OfferScreen, AdapterView.OnItemSelectedListener
{
    // Concrete TypeToken subclasses carry the full generic type, including list element types, so
    // getFromBundle and getIntentExtra can read the offer, the purchases and the product ids from
    // extras.
    class LimitedOfferTypeToken : TypeToken<LimitedOffer>()
    class PurchaseListTypeToken : TypeToken<List<Purchase>>()
    class AccountHoldProductIdsTypeToken : TypeToken<List<String>>()

    override var processing = false
    override val canSkip = true
    override var billingHelper: BillingHelper? = null
    override var purchasesToReplace: List<Purchase>? = null
    override var pendingToken: String? = null
    override lateinit var cancelledOrderIds: Set<String>
    override lateinit var accountHoldOrderIds: Set<String>
    override var retryCount = 0
    override var pendingObject: Any? = null
    override var source = ""
    private var fullPriceSkuDetails: SkuDetails? = null
    override var pendingPurchase: Purchase? = null
    override var accountHoldProductIds: List<String>? = null

    // Maps the spinner position to the enum ordinal, and falls back to the first enum value while
    // the spinner is null.
    override val paymentMethod: PaymentMethod
        get() = PaymentMethod.values()[sPaymentMethod?.selectedItemPosition ?: 0]

    @JvmField
    var discountSkuDetails: SkuDetails? = null
    override var detailsReceived = false
    override var purchased = false

    // Starts at 180 seconds and drops by one on each tick. It is restored from "COUNTER" after
    // recreation.
    var secondsLeft = 60 * 3
    // Once true, the countdown neither reschedules itself nor gets started in onCreateView. It is
    // restored from "REACTED".
    var reacted = false

    // Ticks once per second until the offer runs out
    val countdownTask = object : Runnable {
        override fun run() {
            // Decrements before formatting, so the first tick, one second after start, shows 179
            // seconds left.
            secondsLeft--

            if (!upgradeOfferAvailable)
                // If the offer is withdrawn mid-countdown, the screen closes through the finish
                // override, which also records a skip.
                finish()
            else {
                tvCounter?.text = formatCountdown(TimeUnit.SECONDS.toMillis(secondsLeft.toLong()), TimeUnit.MINUTES.toMillis(1))

                // Stops rescheduling after destruction or a reaction, so no ticks run against a
                // dead activity.
                if (!isDestroyed && !reacted) {
                    if (secondsLeft > 0)
                        mainThreadHandler.postDelayed(this, 1000)
                    else if (!isDialogShowing()) {
                        AnalyticsLogger.log("Timed upgrade offer lapsed", mapOf("reason" to source))

                        // Only an explicit true for lapse_offers in the remote pricing config
                        // closes the screen through the skip button's click listener.
                        if (Dorderio.config?.optJSONObject("pricing")?.optBoolean("lapse_offers") == true)
                            bSkip.callOnClick()
                    }
                }
            }
        }
    }

    // Assigned in onCreate before billing starts and before the superclass call.
    private lateinit var mainThreadHandler: Handler

    // These are defaults until onCreate overrides them. Annual versus monthly is decided elsewhere
    // by whether the name contains "annual".
    private var fullPriceProductLine = "pro_plus_annual"
    @JvmField
    var discountProductLine = "pro_plus_annual_discount"

    /** [sku] in this app flavour's form (as the store lists it), for Java callers. */
    fun applyFlavor(sku: String): String = sku.flavored()

    // Any product id containing ".discount." gets the discount details. For example,
    // "com.dorderio.pro.yearly.discount.2" goes to discountSkuDetails and
    // "com.dorderio.pro.yearly.2" goes to the full-price details.
    override fun skuDetailsFor(product: String) = when {
        product.contains(".discount.") -> discountSkuDetails
        else -> fullPriceSkuDetails
    }

    private lateinit var limitedOffer: LimitedOffer

    override fun requiresAccount() = !hasAccount

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without an "OFFER" extra, a default annual "upgrade" offer is used, so the period checks
        // below always have a value.
        limitedOffer = intent.extras?.getFromBundle("OFFER", LimitedOfferTypeToken()) ?: LimitedOffer("upgrade", "annual", 0)

        // Saved state takes priority over the intent, and intent extras take priority over
        // defaults derived from the offer period. For example, a "monthly" offer with no extras
        // gives pro_plus_monthly and pro_plus_monthly_discount.
        val (fullPriceProductLine: String?, discountProductLine: String?) =
                if (savedInstanceState != null) {
                    secondsLeft = savedInstanceState.getInt("COUNTER")
                    reacted = savedInstanceState.getBoolean("REACTED")
                    Pair(
                            savedInstanceState.getString("FULL_PRICE_PRODUCT_LINE"),
                            savedInstanceState.getString("PRODUCT_LINE")
                    )
                } else {
                    // Only recorded on a fresh creation, not on recreation.
                    Prefs.putBoolean(userPrefs, "prefsKeySeenUpgradeScreen", true)

                    Pair(
                            intent.getStringExtra("FULL_PRICE_PRODUCT_LINE")
                            ?: if (limitedOffer.period == "monthly") "pro_plus_monthly" else "pro_plus_annual",
                            intent.getStringExtra("PRODUCT_LINE")
                            ?: if (limitedOffer.period == "monthly") "pro_plus_monthly_discount" else "pro_plus_annual_discount"
                    )
                }

        // Saved-state strings can be null when the key is missing, in which case the field
        // defaults stay.
        if (fullPriceProductLine != null)
            this.fullPriceProductLine = fullPriceProductLine

        if (discountProductLine != null)
            this.discountProductLine = discountProductLine

        mainThreadHandler = Handler(Looper.getMainLooper())

        // Both extras are required. Otherwise details arrive later through setDetails.
        if (intent.hasExtra("FULL_PRICE_PRODUCT_DETAILS") && intent.hasExtra("PRODUCT_DETAILS")) {
            detailsReceived = true
            // Each extra is the JSON form that the SkuDetails constructor parses.
            fullPriceSkuDetails = SkuDetails(intent.getStringExtra("FULL_PRICE_PRODUCT_DETAILS")!!)
            discountSkuDetails = SkuDetails(intent.getStringExtra("PRODUCT_DETAILS")!!)
            purchasesToReplace = intent.getIntentExtra("PURCHASES_TO_REPLACE", PurchaseListTypeToken())
            accountHoldProductIds = intent.extras?.getFromBundle("ACCOUNT_HOLD_PRODUCT_IDS", AccountHoldProductIdsTypeToken())
        }

        onCreateBilling(savedInstanceState)

        super<ToolbarActivity>.onCreate(savedInstanceState)

        // A nonzero repeat count is appended after a space, so count 2 adds " 2" to the source
        // used in analytics.
        val c = Prefs.getInt(userPrefs, "prefsKeyLimitedOfferRepeat")
        if (c > 0)
            source = "$source $c"

        // Starts the purchase flow and logs the show event only on a fresh creation, not after
        // rotation.
        if (savedInstanceState == null) {
            startPurchase("upgrade")
            AnalyticsLogger.logShowOffer("upgrade", source)
        }

        // Marks the discount as being offered if the user was redirected here, the activity was
        // restored, or the offer may show. Otherwise it closes at once and sets reacted, so the
        // countdown is never started.
        if (intent.getBooleanExtra("FROM_REDIRECT", false) || savedInstanceState != null || limitedOffer.canShow("upgrade", null))
            Prefs.putBoolean(userPrefs, "prefsKeyOfferingDiscount", true)
        else {
            finish()
            reacted = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the flag again, because onPause clears it.
        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("upgrade", null))
            Prefs.putBoolean(userPrefs, "prefsKeyOfferingDiscount", true)
    }

    // Picks prices per payment method, aligns the full price to the discount's billing period,
    // then fills the price, title, savings and invite texts. Fallback prices are 59.40 or 9.95 for
    // full price and 35.60 or 4.95 for the discount.
    @SuppressLint("SetTextI18n")
    fun updatePrice(paymentMethod: PaymentMethod) {
        var isFullPriceAnnual = fullPriceProductLine.contains("annual")
        var fullPrice = if (isFullPriceAnnual) 59.40 else 9.95
        val isDiscountAnnual = discountProductLine.contains("annual")
        var discount = if (isDiscountAnnual) 35.60 else 4.95
        val discountDescription: String
        val isDiscountYearly: Boolean
        when (paymentMethod) {
            PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> {
                // Prefers the introductory price over the regular one and converts micros to
                // units, so 35600000 becomes 35.60.
                fullPrice = fullPriceSkuDetails?.let { (if (it.introductoryPriceAmountMicros > 0) it.introductoryPriceAmountMicros else it.priceAmountMicros) / 1000000.0 } ?: fullPrice
                discount = discountSkuDetails?.let { (if (it.introductoryPriceAmountMicros > 0) it.introductoryPriceAmountMicros else it.priceAmountMicros) / 1000000.0 } ?: discount
                discountDescription = discountSkuDetails?.let { if (it.introductoryPriceAmountMicros > 0) it.introductoryPrice else it.price }
                    ?: priceString(if (isDiscountAnnual) 35.60 else 4.95)
                // With store details, the annual check uses ".yearly." in the sku instead of the
                // product line name.
                fullPriceSkuDetails?.sku?.let { isFullPriceAnnual = it.contains(".yearly.") }
                isDiscountYearly = discountSkuDetails?.sku?.contains(".yearly.") ?: isDiscountAnnual
            }
            PaymentMethod.CARD -> {
                // Card prices come from default preferences and fall back to the values set above.
                fullPrice = Prefs.getDouble(
                    Prefs.getPreferences(null), if (isFullPriceAnnual) "annualSubscriptionPrice" else "monthlySubscriptionPrice", fullPrice
                )
                discount = Prefs.getDouble(
                    Prefs.getPreferences(null), if (isDiscountAnnual) "annualDiscountSubscriptionPrice" else "monthlyDiscountSubscriptionPrice", discount
                )
                discountDescription = priceString(discount)
                isDiscountYearly = isDiscountAnnual
            }
        }

        // When the periods differ, the full price is converted to the discount's period before
        // computing savings. For example, an annual 59.40 against a monthly discount becomes 4.95
        // per month.
        tvPriceDiscounted.text =
            when {
                isFullPriceAnnual && !isDiscountYearly -> {
                    fullPrice /= 12.0
                    formatString(R.string.only_s_per_month, discountDescription)
                }
                !isFullPriceAnnual && isDiscountYearly -> {
                    fullPrice *= 12.0
                    formatString(R.string.only_s_per_year, discountDescription)
                }
                else -> formatString(if (isDiscountYearly) R.string.only_s_per_year else R.string.only_s_per_month, discountDescription)
            }.capitalizeLocalized()

        // Yearly discounts get a grey per-week price appended. For example, 35.60 divided by 52 is
        // about 0.68.
        if (isDiscountYearly) {
            val discountWeeklyDescription = formatPriceAs(discountDescription, discount / 52)
            tvPriceDiscounted.text = helpers.fromHtml(tvPriceDiscounted.trimmedText +
                    "<font color='${colorToHex(getColor(R.color.gray6, this))}'>${formatString(R.string.s1_s2_in_brackets,
                        "", formatString(R.string.s_per_week, discountWeeklyDescription))}</font>")
        }

        val savingsPercent = Iab.savingsPercent(discount, fullPrice)
        tvUpgradeTitle?.text = formatString(R.string.get_pro_plus_at_d_percent_off, savingsPercent)
        // The underline only stays when the title shows the discount
        val doubleDiscount = tvUpgradeTitle?.trimmedText?.let {
            // The title counts as showing the discount when it ends with " Off" or contains an
            // ASCII or locale percent sign.
            !(it.endsWith(" Off") || '%' in it || appLocale().percentSign in it)
        } == true
        if (doubleDiscount)
            ivUnderline?.visibility = View.GONE

        tvSave?.text = formatString(R.string.save_d, savingsPercent)
            .removePrefix("!")
            .removeSuffix("!")
            .removeSuffix("\uff01")

        // The per-person price splits the discount across the friend slots plus the buyer. For
        // example, with 3 slots, 35.60 divided by 4 is 8.90.
        if (isDiscountAnnual && inviteFriendsEnabled) {
            val friendSlots = Defaults.numFriendSlotsForDiscount
            (findViewById<View>(R.id.tvInvite) as? TextView)?.text =
                    getQuantityString(R.plurals.p_upgrade_d_friends_to_pro_plus, friendSlots) + "\n" +
                    formatString(R.string.only_s_per_year_per_person,
                            formatPriceAs(discountDescription, discount / (friendSlots + 1)))
        }
    }

    override fun onEventMainThread(event: Event) {
        handleEvent(event)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        setUpBillingViews()

        // Registers the payment spinner and both buttons with the upgrade view holders.
        upgrade.dropDown.paymentMethod.set(sPaymentMethod)
        upgrade.button.skip.set(bSkip)
        upgrade.button.upgrade.set(bUpgrade)

        // Pads the content by all system window insets.
        llContent.setOnApplyWindowInsets {
            setPadding(
                    it.systemWindowInsetLeft,
                    it.systemWindowInsetTop,
                    it.systemWindowInsetRight,
                    it.systemWindowInsetBottom
            )
        }

        // Negative side margins stretch the upgrade bar to the screen edges, while the matching
        // padding keeps its contents inside the insets.
        llUpgrade.setOnApplyWindowInsets {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = -it.systemWindowInsetLeft
            params.rightMargin = -it.systemWindowInsetRight

            setPadding(
                    it.systemWindowInsetLeft,
                    paddingTop,
                    it.systemWindowInsetRight,
                    paddingBottom
            )
        }

        // Shows the counter immediately, so nothing is blank until the first tick.
        tvCounter.text = formatCountdown(TimeUnit.SECONDS.toMillis(secondsLeft.toLong()), TimeUnit.MINUTES.toMillis(1))

        // The first matching case wins. Automation text takes priority over scheduler text, and
        // premium templates text is the fallback.
        if (automationAvailable && (isBusinessAccount || source.startsWith("Automate", ignoreCase = true)))
            tvTemplatesFeature.text = getString(R.string.autocreate_designs_with_automation)
        else if (isBusinessAccount && schedulerAvailable)
            tvTemplatesFeature.text = getString(R.string.easy_to_use_social_media_scheduler)
        else
            tvTemplatesFeature.text = helpers.fromHtml(getString(R.string.get_access_to_1000s_of_premium_templates))

        // When the background remover feature is shown on screens of 480 dpi or less, one other
        // feature row is hidden instead.
        if (backgroundRemoverHidden)
            llBackgroundRemoverFeature.visibility = View.GONE
        else if (displayMetrics().densityDpi <= 480) {
            val llShow = if (inviteFriendsEnabled) llTemplatesFeature else llPdfFeature
            llShow.visibility = View.GONE
        }

        sPaymentMethod.adapter = Iab.PaymentMethodAdapter(this)
        sPaymentMethod.onItemSelectedListener = this

        // The spinner is hidden from the user, so the payment method only changes in code.
        sPaymentMethod.visibility = View.GONE

        // The pay button always buys the discounted product line.
        bUpgrade.setOnClickListener {
            onPayClicked(discountProductLine)
        }

        bSkip.setOnClickListener {
            finish()
        }

        // Base margins are captured once, so each inset pass adds insets to them instead of piling
        // up.
        val initialTopMarginSkip = (bSkip?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val initialLeftMarginSkip = (bSkip?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val initialRightMarginSkip = (bSkip?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        bSkip.setOnApplyWindowInsets {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = it.systemWindowInsetTop + initialTopMarginSkip
                params.leftMargin = it.systemWindowInsetLeft + initialLeftMarginSkip
                params.rightMargin = it.systemWindowInsetRight + initialRightMarginSkip

                requestLayout()
            }
        }

        // Config values are string resource names. Names matching "_s_", starting with "s_" or
        // ending with "_s" are formatted with the app name and not all-caps, and the badge is also
        // realigned to the headline start. Any failure is logged and skips the remaining wording.
        Dorderio.config?.optJSONObject("pricing")?.optJSONObject("offer_wording")?.apply {
            try {
                optStringOrNull("cta")?.let {
                    bUpgrade.setText(resourceId(it, "string"))
                }
                optStringOrNull("title")?.let {
                    if ("_s_" in it || it.startsWith("s_") || it.endsWith("_s"))
                        this@UpgradeOfferActivity.tvOfferHeadline.run {
                            isAllCaps = false
                            text = formatString(resourceId(it, "string"), appName)
                        }
                    else
                        this@UpgradeOfferActivity.tvOfferHeadline.setText(resourceId(it, "string"))
                }
                optStringOrNull("badge")?.let {
                    if ("_s_" in it || it.startsWith("s_") || it.endsWith("_s"))
                        this@UpgradeOfferActivity.tvOfferBadge.run {
                            (layoutParams as? RelativeLayout.LayoutParams)?.run {
                                removeRule(RelativeLayout.CENTER_HORIZONTAL)
                                addRule(RelativeLayout.ALIGN_START, R.id.tvOfferHeadline)
                            }
                            isAllCaps = false
                            text = formatString(resourceId(it, "string"), appName)
                        }
                    else
                        this@UpgradeOfferActivity.tvOfferBadge.setText(resourceId(it, "string"))
                }
            } catch (e: Throwable) { AppLog.logThrowable(e, 6) }
        }

        // Prices come from intent details or fallbacks until store details arrive.
        updatePrice(paymentMethod)

        // No countdown starts if onCreate already finished the screen or the restored state says
        // the user reacted.
        if (!reacted)
            mainThreadHandler.postDelayed(countdownTask, 1000)
    }

    // Handles any pending billing action first, then refreshes prices.
    override fun onBillingReady() {
        handlePendingAction()

        updatePrice(paymentMethod)
    }

    // Builds candidate skus in the order given by orderOfProductLine, with a fallback list. The
    // first detail matching that order wins for each product line, and a missing match leaves the
    // details null.
    override fun setDetails(details: List<SkuDetails>) {
        val fullPriceSkus = orderOfProductLine(fullPriceProductLine,
                listOf(if (fullPriceProductLine.contains("annual")) "com.dorderio.pro.yearly.2" else "com.dorderio.pro.monthly.2"))
            .map { it.toSku() }
        val discountSkus = orderOfProductLine(discountProductLine,
                listOf(if (discountProductLine.contains("annual")) "com.dorderio.pro.yearly.discount.2" else "com.dorderio.pro.monthly.discount.1"))
            .map { it.toSku() }

        fullPriceSkuDetails = details.asSequence()
                .filter { it.sku in fullPriceSkus }
                .sortedBy { fullPriceSkus.indexOf(it.sku) }
                .firstOrNull()

        discountSkuDetails = details.asSequence()
                .filter { it.sku in discountSkus }
                .sortedBy { discountSkus.indexOf(it.sku) }
                .firstOrNull()

        if (paymentMethod == PaymentMethod.GOOGLE)
            updatePrice(paymentMethod)
    }

    override fun isEmbedded() = false

    // These billing callbacks need no reaction on this screen.
    override fun onProductsUnavailable() {}

    override fun onPurchaseFailed() {}
    override fun onBillingUnavailable() {}
    override fun onPurchaseCancelled() {}
    override fun onSubscriptionRestored() {}
    override fun onPurchaseSucceeded() {}
    override fun onRetryStarted() {}

    override fun getLayoutRes() = R.layout.activity_upgrade_offer

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    // Uses the same position-to-ordinal mapping as the paymentMethod getter.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        updatePrice(PaymentMethod.values()[position])
    }

    override fun isAddOnPurchase() = false

    // Forwards the request code to the billing side after the superclass handles the result.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)
        onActivityResult(requestCode)
    }

    // The keys match the ones onCreate reads when restoring.
    override fun onSaveInstanceState(outState: Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)
        savePurchasesToReplace(outState)
        outState.putInt("COUNTER", secondsLeft)
        outState.putBoolean("REACTED", reacted)
        outState.putString("FULL_PRICE_PRODUCT_LINE", fullPriceProductLine)
        outState.putString("PRODUCT_LINE", discountProductLine)
    }

    override fun onDestroy() {
        // Disconnects billing before the superclass tears down the activity.
        disconnectBilling()

        super.onDestroy()
    }

    override fun finish() {
        // Reads and increments the repeat counter, so 2 becomes 3. The next showing then appends
        // it to the source.
        Prefs.edit(userPrefs)
            .putBoolean("prefsKeySkippedUpgradeOffer", true)
            .putLong("prefsKeyLastSkippedLimitedOffer", System.currentTimeMillis())
            .putInt("prefsKeyLimitedOfferRepeat", Prefs.getInt(userPrefs, "prefsKeyLimitedOfferRepeat") + 1)
            .commit()

        super.finish()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including the first one after onCreate.
        setup(null)

        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("upgrade", null))
            Prefs.putBoolean(userPrefs, "prefsKeyOfferingDiscount", true)
    }

    override fun onPause() {
        // Clears the offering flag while paused. onStart and onResume set it again when the offer
        // may still show.
        Prefs.putBoolean(userPrefs, "prefsKeyOfferingDiscount", false)
        super.onPause()
    }

    // Always reports the up action as handled, whatever the superclass returns.
    override fun onUpPressed(): Boolean {
        super.onUpPressed()

        return true
    }
}
