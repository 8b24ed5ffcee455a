/*
 * Runs a time-limited upgrade offer on a scrolling screen that compares a discounted subscription
 * with a full-price one. onCreate resolves the offer and both product lines from the intent or
 * saved state, may take billing details straight from intent extras, and may finish at once when
 * the offer cannot be shown. onRestoreState builds the views, starts a one-second countdown on
 * mainThreadHandler and calls updatePrices. updatePrices takes prices from the SkuDetails kept by
 * setProductDetails for Google methods, or from stored preferences for card. The countdown and the
 * reacted flag survive recreation through the instance state bundle.
 */
package com.dorderio.app.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.SparseArray
import android.widget.Spinner
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.formatPrice
import com.dorderio.app.utilities.hasFreeTemplates
import com.dorderio.app.utilities.isAutomationEnabled
import com.dorderio.app.utilities.isDesignApp
import com.dorderio.app.utilities.isSchedulerEnabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTranslation
import com.dorderio.app.utilities.productLineSkus
import com.dorderio.app.utilities.userFirstName
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.getIntentExtra
import com.dorderio.core.util.getPercentSign
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.capitalizeLocalized
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken
import ui.applyInsetPadding
import common.colorHex
import app.util.ThemeUtils.getColor
import utils.currentLocale
import ui.displayMetrics
import resources.dpToPx
import util.editPrefs
import app.util.ThemeUtils.formatString
import common.getDoublePref
import common.getIntPref
import com.dorderio.app.utilities.getPrefs
import common.putBooleanPref
import common.quantityStringRes
import common.resourceIdOf
import ui.setOnApplyWindowInsets
import app.util.ThemeUtils.getString
import helpers.fromHtml as toHtml
import app.billing2.AnalyticsLogger
import common.OfferScreen
import app.billing2.Defaults
import helpers.formatTime
import com.dorderio.core.util.logThrowable
import utils.setVerticalPadding
import java.util.concurrent.TimeUnit

/**
 * Acts as its own listener for the payment method spinner, so a selection there reprices the
 * screen through updatePrices.
 */
class ScrollableUpgradeOfferActivity : UpgradeActivity(), OfferScreen, AdapterView.OnItemSelectedListener {
    override fun getLayoutRes() = R.layout.activity_scrollable_upgrade_offer

    /**
     * Keyed by view id; insertion order is kept but nothing here depends on it.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Only found views are stored, so an id that is missing now is looked up again on the next
     * call.
     */
    override fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    companion object {

        /**
         * Bundle keys for the countdown and the reacted flag, written in onSaveInstanceState and
         * read back in onCreate.
         */
        private const val COUNTER = "COUNTER"
        private const val REACTED = "REACTED"
        /**
         * Intent extra that carries the serialized LimitedOffer; when it is absent, onCreate falls
         * back to an annual "upgradeScrollable" offer.
         */
        private const val LIMITED_OFFER = "OFFER"
    }

    override fun isImageLogoEnabled() = false
    override val isProPlusFlowDefault: Boolean
        get() = true

    private var fullPriceDetails: SkuDetails? = null
    private var discountDetails: SkuDetails? = null

    /**
     * For each product line, the candidates are productLineSkus with a fixed SKU list chosen by
     * whether the line name contains "annual", and each candidate goes through formatSku.
     */
    override fun setProductDetails(details: List<SkuDetails>) {
        val fullPriceSkus = productLineSkus(
            fullPriceProductLine,
            listOf(if (fullPriceProductLine.contains("annual")) "com.dorderio.pro.yearly.2" else "com.dorderio.pro.monthly.2")
        ).map { formatSku(it) }

        val discountSkus = productLineSkus(
            productLine,
            listOf(if (productLine.contains("annual")) "com.dorderio.pro.yearly.discount.2" else "com.dorderio.pro.monthly.discount.1")
        ).map { formatSku(it) }

        // Sorting by candidate index makes the earliest listed SKU win when several are delivered;
        // with no match the field becomes null and updatePrices uses its default prices.
        details.asSequence()
            .filter { it.sku in fullPriceSkus }
            .sortedBy { fullPriceSkus.indexOf(it.sku) }
            .firstOrNull()
            .let { fullPriceDetails = it }

        details.asSequence()
            .filter { it.sku in discountSkus }
            .sortedBy { discountSkus.indexOf(it.sku) }
            .firstOrNull()
            .let { discountDetails = it }

        // Card prices do not come from SkuDetails, so only a Google screen needs repricing when
        // details arrive.
        if (paymentMethod == PaymentMethod.GOOGLE)
            updatePrices(paymentMethod)
    }

    /**
     * Any product id containing ".discount." resolves to the discounted details, and every other
     * id resolves to the full-price details.
     */
    override fun getProductDetails(product: String): SkuDetails? =
        if (product.contains(".discount.")) discountDetails else fullPriceDetails

    /**
     * Once true, the countdown stops rescheduling itself; it is set by onOfferReacted and by the
     * early exit in onCreate, and it is kept across recreation.
     */
    private var reacted = false

    // Margins of the views that get window insets, as laid out, by view hash
    private val initialMargins = SparseArray<Rect>()

    /**
     * Seconds left on the offer, lowered by one on each tick and restored from the saved state.
     */
    private var counter = 300 // Five minutes
    /**
     * Decrements before it displays, so a fresh screen shows 300 seconds and the first tick a
     * second later shows 299. Signing out ends the screen on the next tick.
     */
    private val counterTask = object : Runnable {
        override fun run() {
            counter--

            if (!isSignedIn)
                finish()
            else {
                val timeLeft = formatTime(TimeUnit.SECONDS.toMillis(counter.toLong()), TimeUnit.MINUTES.toMillis(1L))
                (findCachedView(R.id.tvCounter) as TextView?)?.text = timeLeft
                (findCachedView(R.id.tvFloatingCounter) as TextView?)?.text = timeLeft

                // The chain of posts ends as soon as the activity is destroyed, the user reacts,
                // or the counter reaches zero, because nothing else reposts this runnable.
                if (!isDestroyed) {
                    if (!reacted) {
                        if (counter > 0)
                            mainThreadHandler.postDelayed(this, 1000L)
                        else {
                            // At zero with no dialog open, the lapse is logged; the skip button is
                            // pressed only when the remote config sets pricing.lapse_offers to
                            // true.
                            if (!isDialogShowing()) {
                                AnalyticsLogger.log("Timed scrollable upgrade offer lapsed", "reason" to source)

                                // Lapsing offers act as if the user pressed the button
                                if (Dorderio.config?.optJSONObject("pricing")?.optBoolean("lapse_offers") == true)
                                    skipButton?.callOnClick()
                            }
                        }
                    }
                }
            }
        }
    }

    private lateinit var limitedOffer: LimitedOffer
    /**
     * Defaults for the discounted and full-price product lines; onCreate replaces them from saved
     * state or from the intent.
     */
    private var productLine = "pro_plus_annual_discount"
    private var fullPriceProductLine = "pro_plus_annual"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate because onStart, onResume and the early exit below all
        // read limitedOffer.
        limitedOffer = intent.extras?.getFromBundle(LIMITED_OFFER, object : TypeToken<LimitedOffer>() {})
            ?: LimitedOffer("upgradeScrollable", "annual", 0L)

        // A recreated screen keeps its countdown, reaction and product lines. A new one marks the
        // upgrade screen as seen and falls back to the offer period, so a "monthly" offer without
        // extras gets pro_plus_monthly and pro_plus_monthly_discount.
        val (savedFullPriceProductLine, savedProductLine) = if (savedInstanceState != null) {
            counter = savedInstanceState.getInt(COUNTER)
            reacted = savedInstanceState.getBoolean(REACTED)
            savedInstanceState.getString("FULL_PRICE_PRODUCT_LINE") to savedInstanceState.getString("PRODUCT_LINE")
        } else {
            putBooleanPref(userPrefs, "prefsKeySeenUpgradeScreen", true)
            val requestedFullPriceProductLine = intent.getStringExtra("FULL_PRICE_PRODUCT_LINE")
                ?: if (limitedOffer.period == "monthly") "pro_plus_monthly" else "pro_plus_annual"
            val requestedProductLine = intent.getStringExtra("PRODUCT_LINE")
                ?: if (limitedOffer.period == "monthly") "pro_plus_monthly_discount" else "pro_plus_annual_discount"
            requestedFullPriceProductLine to requestedProductLine
        }

        // A null string from an older bundle or an absent extra leaves the field default in place.
        savedFullPriceProductLine?.let { fullPriceProductLine = it }
        savedProductLine?.let { productLine = it }

        // Created before super.onCreate; onRestoreState posts counterTask to this handler.
        mainThreadHandler = Handler(Looper.getMainLooper())

        // Both extras are required together. Each string is parsed as SkuDetails JSON, so
        // malformed text throws here.
        if (intent.hasExtra("FULL_PRICE_PRODUCT_DETAILS") && intent.hasExtra("PRODUCT_DETAILS")) {
            productDetailsProvided = true
            fullPriceDetails = SkuDetails(intent.getStringExtra("FULL_PRICE_PRODUCT_DETAILS")!!)
            discountDetails = SkuDetails(intent.getStringExtra("PRODUCT_DETAILS")!!)
            purchasesToReplace = intent.getIntentExtra("PURCHASES_TO_REPLACE", object : TypeToken<List<Purchase>>() {})
            accountHoldProductIds = intent.extras?.getFromBundle("ACCOUNT_HOLD_PRODUCT_IDS", object : TypeToken<List<String>>() {})
        }

        super.onCreate(savedInstanceState)

        // finish raises this count each time the screen closes, so a third showing has repeat 2
        // and a source ending in " 2".
        val repeat = getIntPref(userPrefs, "prefsKeyLimitedOfferRepeat")
        if (repeat > 0)
            source = "$source $repeat"

        // Tracking and the offer analytics fire once per real showing, not after rotation or
        // process restore.
        if (savedInstanceState == null) {
            trackPurchaseFlow("upgrade")
            AnalyticsLogger.logShowOffer("upgrade", source)
        }

        // A redirect always shows the offer, but a direct launch that LimitedOffer rejects closes
        // at once. finish still records a skip, and reacted stops the countdown from being
        // scheduled.
        if (!intent.getBooleanExtra("FROM_REDIRECT", false) && savedInstanceState == null
            && !limitedOffer.canShow("upgradeScrollable", null)
        ) {
            finish()
            reacted = true
            return
        }

        // Marks a discount as currently on offer; onPause clears it, and onStart and onResume set
        // it again under the same condition as onCreate.
        putBooleanPref(userPrefs, "prefsKeyOfferingDiscount", true)
    }

    override fun onStart() {
        super.onStart()
        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("upgradeScrollable", null))
            putBooleanPref(userPrefs, "prefsKeyOfferingDiscount", true)
    }

    override fun onResume() {
        super.onResume()
        if (intent?.getBooleanExtra("FROM_REDIRECT", false) == true || limitedOffer.canShow("upgradeScrollable", null))
            putBooleanPref(userPrefs, "prefsKeyOfferingDiscount", true)
    }

    override fun onPause() {
        // Cleared before super.onPause, so the flag is true only while this screen is in the
        // foreground.
        putBooleanPref(userPrefs, "prefsKeyOfferingDiscount", false)
        super.onPause()
    }

    /**
     * Every exit records a skip, its time and one more repeat, including sign-out, lapse and the
     * early exit. commit writes synchronously, before the activity ends.
     */
    override fun finish() {
        editPrefs(userPrefs)
            .putBoolean("prefsKeySkippedUpgradeOffer", true)
            .putLong("prefsKeyLastSkippedLimitedOffer", System.currentTimeMillis())
            .putInt("prefsKeyLimitedOfferRepeat", getIntPref(userPrefs, "prefsKeyLimitedOfferRepeat") + 1)
            .commit()

        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(COUNTER, counter)
        outState.putBoolean(REACTED, reacted)
        outState.putString("FULL_PRICE_PRODUCT_LINE", fullPriceProductLine)
        outState.putString("PRODUCT_LINE", productLine)
    }

    /**
     * The counter text is set at once so a restored screen does not show stale text until the next
     * tick.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        val timeLeft = formatTime(TimeUnit.SECONDS.toMillis(counter.toLong()), TimeUnit.MINUTES.toMillis(1L))
        (findCachedView(R.id.tvCounter) as TextView).text = timeLeft
        (findCachedView(R.id.tvFloatingCounter) as TextView).text = timeLeft

        (findCachedView(R.id.llTopHalf) as LinearLayout).applyInsetPadding(true)
        (findCachedView(R.id.llOverview) as LinearLayout).setVerticalPadding(dpToPx(16))

        // Automation wording wins when automation is on and either free templates exist or the
        // source starts with "Automate" in any case; otherwise the scheduler wording, then the
        // premium templates text as HTML.
        if (isAutomationEnabled && (hasFreeTemplates || source.startsWith("Automate", true))) {
            (findCachedView(R.id.tvTemplatesFeature) as TextView).run {
                text = getString(R.string.autocreate_designs_with_automation)
            }
        } else if (hasFreeTemplates && isSchedulerEnabled) {
            (findCachedView(R.id.tvTemplatesFeature) as TextView).run {
                text = getString(R.string.easy_to_use_social_media_scheduler)
            }
        } else {
            (findCachedView(R.id.tvTemplatesFeature) as TextView).text = getString(R.string.get_access_to_1000s_of_premium_templates).toHtml()
        }

        // Translation builds drop the background remover row. Screens at or below xxhigh density
        // drop the templates row in the design app and the PDF row elsewhere.
        if (isTranslation) {
            (findCachedView(R.id.llBackgroundRemoverFeature) as LinearLayout).visibility = View.GONE
        } else if (displayMetrics().densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            (findCachedView(if (isDesignApp) R.id.llTemplatesFeature else R.id.llPdfFeature) as LinearLayout).visibility = View.GONE
        }

        (findCachedView(R.id.sPaymentMethod) as? Spinner)?.adapter = Iab.PaymentMethodAdapter(this)
        (findCachedView(R.id.sPaymentMethod) as? Spinner)?.onItemSelectedListener = this
        (findCachedView(R.id.sPaymentMethod) as? Spinner)?.visibility = View.GONE

        (findCachedView(R.id.bUpgrade) as Button).setOnClickListener {
            onUpgradeClicked()
        }

        // The laid-out margins are stored once, so repeated inset passes add insets to the
        // original margins instead of piling up.
        val floatingCounter = findCachedView(R.id.clFloatingCounter) as ConstraintLayout
        val flFloatingCounterParams = floatingCounter.layoutParams as ViewGroup.MarginLayoutParams

        initialMargins.put(
            floatingCounter.hashCode(),
            Rect(flFloatingCounterParams.leftMargin, flFloatingCounterParams.topMargin, flFloatingCounterParams.rightMargin, flFloatingCounterParams.bottomMargin)
        )

        // The receiver here is the floating counter view, so its hash matches the key stored
        // above. Left, top and right get the system insets, while the bottom margin stays as laid
        // out.
        floatingCounter.setOnApplyWindowInsets { insets ->
            val lp = initialMargins.get(this.hashCode())

            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                insets.systemWindowInsetLeft + lp.left,
                insets.systemWindowInsetTop + lp.top, // Added to the initial top margin
                insets.systemWindowInsetRight + lp.right,
                lp.bottom
            )

            requestLayout()
        }

        // After the first layout, a screen scrolled less than half its height slides the floating
        // counter up by that height, out of view.
        scrollView?.onLaidOut {
            val height = this.height

            if (scrollY < height / 2)
                (findCachedView(R.id.clFloatingCounter) as ConstraintLayout?)?.animate()?.translationY(-height.toFloat())
        }

        // Each of cta, title and badge names a string resource. Names containing "_s_", starting
        // with "s_" or ending in "_s" are formatted with the user's first name, and caps are
        // turned off.
        Dorderio.config?.optJSONObject("pricing")?.optJSONObject("offer_wording")?.let { wording ->
            try {
                wording.optStringOrDefault("cta", null)?.let {
                    (findCachedView(R.id.bUpgrade) as Button).setText(resourceIdOf(it, "string"))
                }

                wording.optStringOrDefault("title", null)?.let {
                    if ("_s_" in it || it.startsWith("s_") || it.endsWith("_s")) {
                        (findCachedView(R.id.tvOfferHeadline) as TextView).apply {
                            setAllCaps(false)
                            text = formatString(resourceIdOf(it, "string"), userFirstName)
                        }
                    } else {
                        (findCachedView(R.id.tvOfferHeadline) as TextView).setText(resourceIdOf(it, "string"))
                    }
                }

                wording.optStringOrDefault("badge", null)?.let {
                    // Personalised badges are also moved from horizontal centring to align with
                    // the headline's start.
                    if ("_s_" in it || it.startsWith("s_") || it.endsWith("_s")) {
                        (findCachedView(R.id.tvOfferBadge) as TextView).run {
                            (layoutParams as? RelativeLayout.LayoutParams)?.run {
                                removeRule(RelativeLayout.CENTER_HORIZONTAL)
                                addRule(RelativeLayout.ALIGN_START, R.id.tvOfferHeadline)
                            }

                            setAllCaps(false)
                            text = formatString(resourceIdOf(it, "string"), userFirstName)
                        }
                    } else {
                        (findCachedView(R.id.tvOfferBadge) as TextView).setText(resourceIdOf(it, "string"))
                    }
                }
            } catch (e: Throwable) {
                logThrowable(e, 6)
            }
        }

        updatePrices(paymentMethod)

        // The first tick comes after one second, and only if the offer has not yet been reacted
        // to.
        if (!reacted)
            mainThreadHandler.postDelayed(counterTask, 1000L)
    }

    /**
     * Toggles the floating counter around half the screen height, using -1 and 1 - height as
     * markers. Those markers keep a running animation from being restarted, because only exactly 0
     * or exactly -height trigger a new one. With height 2000, scrolling to 500 hides a shown
     * counter, and scrolling to 1200 shows a fully hidden one.
     */
    override fun onScrollChanged() {
        super.onScrollChanged()
        scrollView?.let {
            val scrollY = it.scrollY
            val height = it.height

            if (scrollY < height / 2) {
                if ((findCachedView(R.id.clFloatingCounter) as ConstraintLayout).translationY == 0f) {
                    (findCachedView(R.id.clFloatingCounter) as ConstraintLayout).translationY = -1f
                    (findCachedView(R.id.clFloatingCounter) as ConstraintLayout).animate().translationY(-height.toFloat())
                }
            } else if ((findCachedView(R.id.clFloatingCounter) as ConstraintLayout).translationY == -height.toFloat()) {
                (findCachedView(R.id.clFloatingCounter) as ConstraintLayout).translationY = 1f - height
                (findCachedView(R.id.clFloatingCounter) as ConstraintLayout).animate().translationY(0f)
            }
        }
    }

    /**
     * Always reports the back action as handled, whatever the superclass returns.
     */
    override fun tryPopScreen(): Boolean {
        super.tryPopScreen()
        return true
    }

    override fun handlePendingAction() {
        super.handlePendingAction()
        // Reprices after the superclass handles its pending action, in case the payment method or
        // details changed.
        updatePrices(paymentMethod)
    }

    override fun onOfferReacted() {
        // The countdown stops at its next tick rather than at once.
        reacted = true
    }

    override fun isIncredibleValueOffer() = false

    override fun clearPurchases() {}

    /**
     * Spinner positions must follow PaymentMethod declaration order, because position indexes
     * values() directly.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        updatePrices(PaymentMethod.values()[position])
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    @SuppressLint("SetTextI18n")
    private fun updatePrices(method: PaymentMethod) {
        var annualFullPrice = fullPriceProductLine.contains("annual")
        val annualDiscountProductLine = productLine.contains("annual")

        // Default annual full price; Google methods switch to the monthly default when the line is
        // not annual, and card reads stored prices with the same defaults.
        var fullPrice = 59.4
        val discountPrice: Double
        val discountFormattedPrice: String
        val annualDiscountPrice: Boolean

        when (method) {
            PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> {
                if (!annualFullPrice) fullPrice = 9.95
                val defaultDiscountPrice = if (annualDiscountProductLine) 35.6 else 4.95

                // Introductory prices take precedence over regular ones
                fullPriceDetails?.let { fullPrice = (if (it.introductoryPriceAmountMicros > 0L) it.introductoryPriceAmountMicros else it.priceAmountMicros) / 1E6 }
                discountPrice = discountDetails?.let { (if (it.introductoryPriceAmountMicros > 0L) it.introductoryPriceAmountMicros else it.priceAmountMicros) / 1E6 } ?: defaultDiscountPrice
                discountFormattedPrice = discountDetails?.let { if (it.introductoryPriceAmountMicros > 0L) it.introductoryPrice else it.price }
                    ?: defaultDiscountPrice.formatPrice()

                // When billing details exist, the period comes from ".yearly." in the SKU, which
                // overrides the guess from the product line name.
                fullPriceDetails?.sku?.let { annualFullPrice = it.contains(".yearly.") }
                annualDiscountPrice = discountDetails?.sku?.contains(".yearly.") ?: annualDiscountProductLine
            }
            PaymentMethod.CARD -> {
                fullPrice = getDoublePref(
                    getPrefs(null),
                    if (annualFullPrice) "annualSubscriptionPrice" else "monthlySubscriptionPrice",
                    if (annualFullPrice) 59.4 else 9.95
                )
                discountPrice = getDoublePref(
                    getPrefs(null),
                    if (annualDiscountProductLine) "annualDiscountSubscriptionPrice" else "monthlyDiscountSubscriptionPrice",
                    if (annualDiscountProductLine) 35.6 else 4.95
                )
                discountFormattedPrice = discountPrice.formatPrice()
                annualDiscountPrice = annualDiscountProductLine
            }
        }

        // Brings the full price to the discount's period for the savings figure. An annual full
        // price against a monthly discount gives 59.4 / 12 = 4.95, and a monthly full price
        // against an annual discount gives 9.95 * 12 = 119.4. Each branch also writes the
        // per-month or per-year discounted text.
        val discountedPriceFormat = when {
            annualFullPrice && !annualDiscountPrice -> {
                (findCachedView(R.id.tvPriceDiscounted) as TextView).text = formatString(R.string.only_s_per_month, discountFormattedPrice).capitalizeLocalized()
                fullPrice / 12.0
            }
            !annualFullPrice && annualDiscountPrice -> {
                (findCachedView(R.id.tvPriceDiscounted) as TextView).text = formatString(R.string.only_s_per_year, discountFormattedPrice).capitalizeLocalized()
                fullPrice * 12.0
            }
            else -> {
                (findCachedView(R.id.tvPriceDiscounted) as TextView).text = formatString(if (annualDiscountPrice) R.string.only_s_per_year else R.string.only_s_per_month, discountFormattedPrice).capitalizeLocalized()
                fullPrice
            }
        }

        // Weekly figure for the discounted plan: an annual price divides by 52, so 35.6 gives
        // about 0.68, and a monthly price is first multiplied by 12, so 4.95 gives about 1.14.
        val weeklyPrice = formatPriceAs(discountFormattedPrice, (if (annualDiscountPrice) 1 else 12) * discountPrice / 52)
        val color = colorHex(getColor(R.color.gray6, this))

        (findCachedView(R.id.tvPriceDiscounted) as TextView).text = "${(findCachedView(
            R.id.tvPriceDiscounted
        ) as TextView).trimmedText}${
            "<font color='$color'>${
                formatString(R.string.s1_s2_in_brackets, "", formatString(R.string.s_per_week, weeklyPrice))
            }</font>"
        }".toHtml()

        // Both inputs cover the same period, thanks to the normalisation above.
        val savingsPercent = Iab.savingsPercent(discountPrice, discountedPriceFormat)

        (findCachedView(R.id.tvUpgradeTitle) as TextView?)?.text = formatString(R.string.get_pro_plus_at_d_percent_off, savingsPercent)
        (findCachedView(R.id.tvUpgradeTitle) as TextView?)?.trimmedText?.let { text ->
            if (!text.endsWith(" Off") && '%' !in text && getPercentSign(currentLocale()) !in text)
                (findCachedView(R.id.ivUnderline) as ImageView?)?.visibility = View.GONE
        }
        (findCachedView(R.id.tvSave) as TextView?)?.text = formatString(R.string.save_d, savingsPercent)
            .removePrefix("!")
            .removeSuffix("!")
            .removeSuffix("！")

        // The design app with an annual discount shows a per-person price split across the user
        // and the friend slots, so 3 slots and 35.6 give 35.6 / 4 = 8.9.
        if (annualDiscountProductLine && isDesignApp) {
            val friends = Defaults.numFriendSlotsForDiscount

            (findViewById<View>(R.id.tvInvite) as? android.widget.TextView)?.text = quantityStringRes(
                R.plurals.p_upgrade_d_friends_to_pro_plus,
                friends
            ) + "\n" + formatString(
                R.string.only_s_per_year_per_person,
                formatPriceAs(discountFormattedPrice, discountPrice / (friends + 1))
            )
        }
    }
}
