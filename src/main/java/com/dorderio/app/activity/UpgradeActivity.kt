/*
 * Renders a paywall that lists subscription plans with their prices and free trial lengths, starts
 * a purchase when a plan button is tapped, and ties several visual effects to the page scroll.
 * onCreate restores the saved flags and billing state. onCreateView wires the layout and renders
 * fallback prices. setDetails later fills the four SkuDetails fields from the store and renders
 * the prices again. Each scroll refreshes visibleRect, which decides which of the three videos
 * play, and moves the preview strips and the bottom pricing bar. mainThreadHandler is created in
 * onCreate and must exist before onResume posts the pager auto-scroll.
 */
package com.dorderio.app.activity

import androidx.core.view.isVisible

import app.util.ThemeUtils

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView

import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.FreeVersionNotificationWorker
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.annualTrialDays
import com.dorderio.app.utilities.appKey
import com.dorderio.app.utilities.backgroundRemovalIncluded
import com.dorderio.app.utilities.companyKey
import com.dorderio.app.utilities.configuredSkus
import com.dorderio.app.utilities.formatPrice
import com.dorderio.app.utilities.hasAutomation
import com.dorderio.app.utilities.hasBackgroundRemover
import com.dorderio.app.utilities.hasFreeLibrary
import com.dorderio.app.utilities.hasPdfConversion
import com.dorderio.app.utilities.hasPdfImport
import com.dorderio.app.utilities.hasSetupFlow
import com.dorderio.app.utilities.isAutomationUser
import com.dorderio.app.utilities.isCompany
import com.dorderio.app.utilities.isRegistered
import com.dorderio.app.utilities.isSchedulerDisabled
import com.dorderio.app.utilities.isStandaloneApp
import com.dorderio.app.utilities.isUserPro
import com.dorderio.app.utilities.isVideoApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.monthlyTrialDays
import com.dorderio.app.utilities.purchaseValidationEnabled
import com.dorderio.app.utilities.showsNewTemplatesFeature
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.weeklyTrialDays
import com.dorderio.certificates.R
import com.dorderio.core.activity.TourActivity
import com.dorderio.core.base.easeInOut
import com.dorderio.core.base.bounceButton
import com.dorderio.core.util.extractInt
import com.dorderio.core.util.contains
import com.dorderio.core.util.inflate
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.loadResourceHighPriority
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.optStringOrNull

import analytics.Analytics
import app.billing2.Defaults

import base.appPackageName
import base.getBoolean
import util.dp
import app.util.formatString
import utils.getDouble
import common.isLargeScreen
import app.util.ThemeUtils.getQuantityString
import com.dorderio.app.utilities.prefs
import app.util.putBoolean
import app.util.ThemeUtils.getString
import base.resourceId
import common.stringSet

import helpers.createIntent as intentFor
import helpers.launchActivity
import com.dorderio.core.util.logError
import helpers.logMessage
import com.dorderio.core.util.notificationManager

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.min

import kotlinx.android.synthetic.main.activity_upgrade.*

import helpers.fromHtml
import app.search.AppUtils.parseUri

/**
 * Acts both as a swipeable tour pager and as a SubscriptionIab host. The overridden properties
 * below give that interface somewhere to keep its purchase state for the life of this activity.
 */
open class UpgradeActivity : TourActivity(), SubscriptionIab, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Set by skipExitActions and cleared on every onCreate. While true, finish() on the trial
     * prompt skips opening MainActivity and scheduling the free-version notification.
     */
    var ignoreFinish = false
    /**
     * While true, onStop leaves the prompt open. It is saved under "IGNORE_STOP" and restored in
     * onCreate, so it survives recreation.
     */
    var ignoreStop = false
    /**
     * False means the annual plan is the chosen card. True means the alternative plan: weekly when
     * weeklyPricing is set, monthly otherwise. It is saved under "ALTERNATIVE_SELECTED".
     */
    var alternativeSelected = false
    /**
     * Assigned in onCreate after both super onCreate calls. onResume, onPause,
     * onPageScrollStateChanged and autoScrollRunnable all read it, so none of them may run before
     * that point.
     */
    @get:JvmName("getUpgradeMainThreadHandler")
    lateinit var mainThreadHandler: Handler
    /**
     * Storage required by SubscriptionIab. onCreate restores it through restoreSubscriptionState
     * and onSaveInstanceState stores it through saveIabState.
     */
    override var pendingFlag = false
    override var billingHelper: BillingHelper? = null
    override var purchases: List<Purchase>? = null
    override var accountId: String? = null
    override lateinit var cancelledOrderIds: Set<String>
    override lateinit var accountHoldOrderIds: Set<String>
    override var pendingRequestCode: Int = 0
    override var pendingResult: Any? = null
    override var lastPurchase: Purchase? = null
    override var productIds: List<String>? = null
    /**
     * Only markHasSkuDetails sets this, and only ever to true.
     */
    override var hasSkuDetails = false
    /**
     * Only markHasPurchaseHistory sets this, and only ever to true.
     */
    override var hasPurchaseHistory = false

    /**
     * Each of these stays null until setDetails finds a matching product. While null, updatePrices
     * uses built-in fallback prices and the subscribe functions use the first matching default
     * product id.
     */
    var weeklySku: SkuDetails? = null
    var monthlySku: SkuDetails? = null
    var yearlySku: SkuDetails? = null
    var lifetimeSku: SkuDetails? = null

    /**
     * Looked up by R.id.liftOnScrollView in onCreateView. When the layout has no such ScrollView,
     * the scroll-driven effects and the video checks in onResume are skipped.
     */
    var scrollView: ScrollView? = null

    /**
     * Holds the position from the previous scroll callback. A repeated callback at the same bottom
     * position therefore does not log "scrolled to bottom" again.
     */
    var lastScrollY = 0

    override var source: String = ""

    val sparseRects = SparseArray<Rect>()

    /**
     * Keyed by the number extractInt reads from a video view's resource entry name. videoPlaying
     * is set once a load or start has been requested. videoPrepared is set once the player reports
     * it is ready. stopVideo, an error, and a reset clear them.
     */
    val videoPlaying = SparseBooleanArray()
    val videoPrepared = SparseBooleanArray()

    /**
     * The scroll view's drawing rect, which is the visible window in content coordinates. It is
     * refreshed right before each batch of updateVideoPlayback calls.
     */
    val visibleRect = Rect()

    // Moves to the next page every 5 seconds until the user drags the pager
    val autoScrollRunnable = object : Runnable {
        // When nextPage() reports it could not advance, the pager wraps back to the first page.
        // Each run posts itself again. The first post happens in onResume, and only when there is
        // more than one page.
        override fun run() {
            if (!nextPage()) selectPage(0)

            mainThreadHandler.postDelayed(this, 5000L)
        }
    }

    /**
     * Running animations, such as the learn-more bounce. They are kept here so onDestroy can
     * cancel them.
     */
    val animators = ArrayList<Animator>()

    /**
     * Works out three sets of values for the four plans: numeric prices for the savings and
     * per-month maths, display strings, and trial lengths in days. The source is either the
     * store's SkuDetails or stored card prices. The values then go into either the single-button
     * prompt layout or the two-plan card layout.
     */
    private fun updatePrices(paymentMethod: PaymentMethod) {
        val annualSalePrice: Double
        val lifetimePrice: String
        var monthlyTrial: Int?
        val annualTrial: Int?
        val weeklyPrice: String
        val weeklyTrial: Int?
        val annualPrice: String
        val monthlyPrice: String
        val monthlySalePrice: Double
        val weeklySalePrice: Double

        // For both store methods the introductory price wins when it is positive. Micros are
        // divided by one million, so 59400000 micros becomes 59.4.
        when (paymentMethod) {
            PaymentMethod.GOOGLE,
            PaymentMethod.GOOGLE_PAY -> {
                val weeklyDetails = weeklySku
                weeklySalePrice = if (weeklyDetails != null) {
                    (if (weeklyDetails.introductoryPriceAmountMicros > 0L) weeklyDetails.introductoryPriceAmountMicros else weeklyDetails.priceAmountMicros) / 1E6
                } else 4.95
                val monthlyDetails = monthlySku
                monthlySalePrice = if (monthlyDetails != null) {
                    (if (monthlyDetails.introductoryPriceAmountMicros > 0L) monthlyDetails.introductoryPriceAmountMicros else monthlyDetails.priceAmountMicros) / 1E6
                } else 9.95
                val yearlyDetails = yearlySku
                annualSalePrice = if (yearlyDetails != null) {
                    (if (yearlyDetails.introductoryPriceAmountMicros > 0L) yearlyDetails.introductoryPriceAmountMicros else yearlyDetails.priceAmountMicros) / 1E6
                } else 59.4

                // When a SKU is present, the store's own formatted text is used as is, keeping its
                // currency and locale. Only the fallback amounts go through formatPrice.
                weeklyPrice = weeklySku?.run { if (introductoryPriceAmountMicros > 0L) introductoryPrice else price } ?: 4.95.formatPrice()
                monthlyPrice = monthlySku?.run { if (introductoryPriceAmountMicros > 0L) introductoryPrice else price } ?: 9.95.formatPrice()
                annualPrice = yearlySku?.run { if (introductoryPriceAmountMicros > 0L) introductoryPrice else price } ?: 59.4.formatPrice()
                lifetimePrice = lifetimeSku?.run { if (introductoryPriceAmountMicros > 0L) introductoryPrice else price } ?: 29.99.formatPrice()

                // When a SKU is present, the trial comes from its freeTrialPeriod, which may be
                // null. Otherwise the configured day count is used, and a count of zero or less
                // becomes null.
                weeklyTrial = if (weeklyDetails != null) freeTrialDays(weeklyDetails) else weeklyTrialDays(false).takeIf { it > 0 }
                monthlyTrial = if (monthlyDetails != null) freeTrialDays(monthlyDetails) else monthlyTrialDays(false).takeIf { it > 0 }
                annualTrial = if (yearlyDetails != null) freeTrialDays(yearlyDetails) else annualTrialDays(false).takeIf { it > 0 }
            }

            // Card prices come from stored preferences, with the same defaults as the store path.
            // The trial helpers are asked with true here, so card trials can be configured
            // separately from store trials.
            PaymentMethod.CARD -> {
                weeklySalePrice = prefs(null).getDouble("weeklySubscriptionPrice", 4.95)
                monthlySalePrice = prefs(null).getDouble("monthlySubscriptionPrice", 9.95)
                annualSalePrice = prefs(null).getDouble("annualSubscriptionPrice", 59.4)

                weeklyPrice = weeklySalePrice.formatPrice()
                monthlyPrice = monthlySalePrice.formatPrice()
                annualPrice = annualSalePrice.formatPrice()
                lifetimePrice = prefs(null).getDouble("lifeTimeSubscriptionPrice", 29.99).formatPrice()

                weeklyTrial = weeklyTrialDays(true).takeIf { it > 0 }
                monthlyTrial = monthlyTrialDays(true).takeIf { it > 0 }
                annualTrial = annualTrialDays(true).takeIf { it > 0 }
            }
        }

        // These are the annual price spread per week and per month. For example, 59.4 / 12 = 4.95,
        // and formatPriceAs writes 4.95 in the style of annualPrice, so "€59,40" gives "€4,95".
        val annualSaleWeeklyPrice = annualSalePrice / 52
        val annualSaleMonthlyPrice = annualSalePrice / 12
        val annualPricePerMonth = formatPriceAs(annualPrice, annualSaleMonthlyPrice)
        val weekly = weeklyPricing
        // Only the trial prompt can swap its annual offer for monthly, and only when the
        // preference is set.
        val monthlyInsteadOfAnnual = isPrompt && prefs(null).getBoolean("replaceInitialAnnualWithMonthlySubscription")
        // Annual wording is used whenever weekly pricing is on. Otherwise it is used when the
        // remote pricing config lists this company's key, or "dorderioCert" for other apps.
        val annualWording = weekly || Dorderio.config?.optJSONObject("pricing")?.optJSONArray("annual_wording")
            ?.contains(if (isCompany()) companyKey else "dorderioCert") == true

        val tvPrice = findViewById<View>(R.id.tvPrice) as? TextView

        // The prompt shows a single plan. From here on, monthlyTrial holds that plan's trial: the
        // annual trial, unless the monthly plan replaces the annual one.
        if (usesPromptLayout()) {
            if (!monthlyInsteadOfAnnual)
                monthlyTrial = annualTrial

            if (tvPrice != null) {
                val text: String

                // With a trial, the button offers the free days and the price line states what is
                // charged afterwards. Without one, the plain price is shown.
                if (monthlyTrial != null) {
                    val bUpgrade: TextView = findViewById(R.id.bUpgrade)

                    if (isStandaloneApp()) {
                        tvTryForFree.visibility = View.VISIBLE
                        tvTryForFree.text = getQuantityString(R.plurals.p_day_free_trial_capitalized, monthlyTrial)
                        bUpgrade.setText(R.string.action_continue)
                    } else {
                        bUpgrade.text = getQuantityString(R.plurals.p_try_d_days_for_free, monthlyTrial)
                    }

                    // Example: with monthlyInsteadOfAnnual false, annualWording false and
                    // annualPrice "$59.40", the line shows the per-month text built from "$4.95",
                    // billed annually.
                    text = if (monthlyInsteadOfAnnual) formatString(R.string.then_s_per_month, monthlyPrice)
                    else if (annualWording) getQuantityString(R.plurals.p_s2_per_year_after_free_d1_day_trial, monthlyTrial, annualPrice)
                    else formatString(R.string.then_s_per_month_billed_annually, annualPricePerMonth)
                } else {
                    // INVISIBLE rather than GONE, so the price line does not move when there is no
                    // trial.
                    tvTryForFree.visibility = View.INVISIBLE

                    text = if (monthlyInsteadOfAnnual) formatString(R.string.s_per_month, monthlyPrice)
                    else formatString(R.string.s_per_year, annualPrice)
                }

                tvPrice.text = text
            }
        } else {
            // The tag is only set by showChangePlanOffer, which stores a product id in it. Any tag
            // therefore means the user is switching plans.
            val changingPlan = tvBestValue.tag != null

            if (tvPrice != null) {
                // The main price follows the chosen card. When that plan has a trial, the price is
                // shown as zero in the same format, for example "$59.40" becomes "$0.00".
                val hasTrial = if (!alternativeSelected) annualTrial != null else if (weekly) weeklyTrial != null else monthlyTrial != null
                val selectedPrice = if (!alternativeSelected) annualPrice else if (weekly) weeklyPrice else monthlyPrice

                tvPrice.text = if (hasTrial) formatPriceAs(selectedPrice, 0.0) else selectedPrice
            }

            // This label under the alternative plan card shows the trial days, or a
            // start-subscription text when there is no trial.
            if (weekly) {
                if (weeklyTrial != null)
                    tvPriceMonthly.text = getQuantityString(R.plurals.p_start_d_day_free_trial, weeklyTrial)
                else
                    tvPriceMonthly.setText(R.string.start_subscription)
            } else {
                if (monthlyTrial != null)
                    tvPriceMonthly.text = getQuantityString(
                        if (!isStandaloneApp()) R.plurals.p_day_free_trial_capitalized else R.plurals.p_start_d_day_free_trial,
                        monthlyTrial
                    )
                else if (changingPlan && tvBestValue.tag == monthlySku?.sku)
                    tvPriceMonthly.setText(R.string.upgrade_for_free)
                else
                    tvPriceMonthly.setText(if (!isStandaloneApp()) R.string.start_now else R.string.start_subscription)
            }

            if (annualTrial != null)
                tvPriceAnnually.text = getQuantityString(
                    if (!isStandaloneApp()) R.plurals.p_day_free_trial_capitalized else R.plurals.p_start_d_day_free_trial,
                    annualTrial
                )
            else if (changingPlan && tvBestValue.tag == yearlySku?.sku)
                tvPriceAnnually.setText(R.string.upgrade_for_free)
            else
                tvPriceAnnually.setText(if (!isStandaloneApp()) R.string.start_now else R.string.start_subscription)

            (findViewById<View>(R.id.tvPriceForever) as? TextView)?.text = formatString(R.string.for_only_s, lifetimePrice)

            // The "no free trial" text variants appear only when the other plan does offer a
            // trial, so the two cards contrast.
            tvBilledMonthly.text = if (weekly) {
                formatString(
                    if (weeklyTrial == null && annualTrial != null) R.string.s_per_week_no_free_trial else R.string.s_per_week,
                    weeklyPrice
                )
            } else if (monthlyTrial != null) {
                formatString(R.string.then_s_per_month, monthlyPrice)
            } else {
                formatString(
                    if (!changingPlan && annualTrial != null) R.string.s_per_month_no_free_trial else R.string.s_per_month,
                    monthlyPrice
                )
            }

            // With an annual trial, the annual price is shown as a yearly "then" amount when
            // annualWording is set. Otherwise it is shown as a per-month figure billed annually.
            tvBilledAnnually.text = if (annualTrial == null) {
                formatString(
                    if (!changingPlan && (if (weekly) weeklyTrial != null else monthlyTrial != null)) R.string.s_per_year_no_free_trial
                    else R.string.s_per_year,
                    annualPrice
                )
            } else if (annualWording) {
                formatString(R.string.then_s_per_year, annualPrice)
            } else {
                formatString(R.string.then_s_per_month_billed_annually, annualPricePerMonth)
            }

            // Compares the annual price spread per period with the alternative plan's price. For
            // example, 4.95 a month from 59.4 a year is compared against a 9.95 monthly plan.
            val savedPercentage = if (weekly) Iab.savingsPercent(annualSaleWeeklyPrice, weeklySalePrice)
            else Iab.savingsPercent(annualSaleMonthlyPrice, monthlySalePrice)

            // While switching plans, the best-value headline is replaced, but tvSave still shows
            // the percentage.
            if (changingPlan) {
                tvBestValue.setText(R.string.change_plan_keep_same_price)
            } else {
                tvBestValue.text = formatString(R.string.best_value_save_d, savedPercentage)
            }

            tvSave.text = formatString(R.string.save_d, savedPercentage)
        }
    }

    /**
     * The content loses its elevation only when it is not lifted and the screen is portrait or
     * simplified. In every other case it stays raised by 4dp.
     */
    override fun onLiftChanged(lifted: Boolean) {
        super.onLiftChanged(lifted)

        scrollView?.getChildAt(0)?.elevation = if (!lifted && (!isLandscape() || isSimplified)) 0f else dp(4f)
    }

    /**
     * Treats the enum ordinal as the spinner position, and the paymentMethod getter maps the
     * position back through values(). The adapter's item order must therefore follow the enum's
     * order. Without a spinner, nothing changes.
     */
    fun selectPaymentMethod(value: PaymentMethod) {
        paymentMethodSpinner?.let {
            it.setSelection(value.ordinal)
            updatePrices(value)
        }
    }

    fun usesPromptLayout() = isPrompt || isSimplified

    // Limited offer screens keep their offer bar at the bottom
    fun showsOffer() = this is common.OfferScreen

    // The paywall shown at start (the trial prompt) keeps its continue bar at the bottom
    fun isStartupPurchase() = isPrompt

    // The prompt layout shows the trial with its upgrade bar
    fun showsTrialFlow() = usesPromptLayout()

    // Paddings of the views that get the navigation bar inset, as they were before it, by view hash
    val originalSpacings = HashMap<Int, Rect>()

    /**
     * On the trial prompt, closing always leads into MainActivity unless ignoreFinish is set. For
     * non-pro users it also logs the skip and queues the free-version notification worker. KEEP
     * means repeated finishes do not stack workers. Every finish, prompt or not, then schedules
     * the delayed limited offer.
     */
    override fun finish() {
        if (isPrompt && !ignoreFinish) {
            val isNew = userPrefs().getBoolean("prefsKeyNew")

            launchActivity(this, MainActivity::class.java, arrayOf("argStartSession" to true, "prefsKeyNew" to isNew))

            // The new-user flag is cleared only when there is no setup flow to show next. That is
            // the case for a non-standalone app without a setup flow, for company builds, or when
            // setup is marked skipped.
            if ((!hasSetupFlow() && !isStandaloneApp() || isCompany() || prefs(null).getBoolean("prefsKeySkipSetup")) && isNew)
                userPrefs().putBoolean("prefsKeyNew", false)

            if (!isUserPro()) {
                Analytics.trackEvent("Skipped trial", true, true)

                WorkManager.getInstance(this)
                    .beginUniqueWork(
                        "FreeVersionNotificationWorker",
                        ExistingWorkPolicy.KEEP,
                        OneTimeWorkRequest.Builder(FreeVersionNotificationWorker::class.java)
                            .setInitialDelay(5L, TimeUnit.SECONDS)
                            .build()
                    )
                    .enqueue()
            }
        }

        LimitedOffer.showDelayed()

        super.finish()
    }

    /**
     * Turns the screen into a plan-switch offer. The payment choice is forced to the store, and
     * the section containing tvShutterstock is left as the only child of its container.
     */
    override fun showChangePlanOffer() {
        paymentMethodSpinner?.visibility = View.GONE

        selectPaymentMethod(PaymentMethod.GOOGLE)

        val section = findViewById<View>(R.id.tvShutterstock)?.parent as? View
        val container = section?.parent as? ViewGroup

        if (container != null) {
            container.removeAllViews()
            container.addView(section)
            container.requestLayout()
        }

        val sku = "com.dorderio.pro.yearly.2"

        if (sku.contains(".yearly.")) {
            tvPriceMonthly.visibility = View.GONE
            tvBilledMonthly.visibility = View.GONE
            val bUpgradeMonthly: View = findViewById(R.id.bUpgradeMonthly)
            bUpgradeMonthly.visibility = View.GONE
            val bUpgradeAnnually: View = findViewById(R.id.bUpgradeAnnually)
            bUpgradeAnnually.setOnClickListener { subscribe(sku) }
        } else {
            tvPriceAnnually.visibility = View.GONE
            tvBilledAnnually.visibility = View.GONE
            val bUpgradeAnnually: View = findViewById(R.id.bUpgradeAnnually)
            bUpgradeAnnually.visibility = View.GONE
            val bUpgradeMonthly: View = findViewById(R.id.bUpgradeMonthly)
            bUpgradeMonthly.setOnClickListener { subscribe(sku) }
        }

        // The tag is what updatePrices reads as changingPlan, so prices are rendered again right
        // after it is set.
        tvBestValue.tag = sku

        updatePrices(paymentMethod)
    }

    /**
     * Null when paymentMethodView is missing or is not a Spinner.
     */
    val paymentMethodSpinner: Spinner?
        get() = paymentMethodView as? Spinner

    /**
     * Simplified screens always use the store. Otherwise the spinner position is mapped to the
     * enum, with position 0 used when there is no spinner.
     */
    override val paymentMethod: PaymentMethod get() =
        if (isSimplified) PaymentMethod.GOOGLE
        else PaymentMethod.values()[paymentMethodSpinner?.selectedItemPosition ?: 0]

    /**
     * Starts or pauses one video depending on whether its vertical centre lies inside visibleRect.
     * The first start sets up listeners and a source. Any failure, including a resource name
     * without a number, is caught and logged.
     */
    fun updateVideoPlayback(view: View?, reset: Boolean) {
        if (view != null) {
            try {
                val index = view.resources.getResourceEntryName(view.id).extractInt()!!

                // A reset applies only when the config gives this video a URL. It pauses the
                // video, drops the listeners and clears both flags, so the next visible check
                // loads the source again.
                if (reset) {
                    val videoView = view as? VideoView

                    if (videoView != null) {
                        val videoUrl = Dorderio.config?.optJSONObject("pricing")
                            ?.optStringOrNull("upgrade_video_${index}_url", null)

                        if (videoUrl != null) {
                            if (videoView.isPlaying)
                                videoView.pause()
                            videoView.setOnPreparedListener(null)
                            videoView.setOnErrorListener(null)
                            videoView.setOnCompletionListener(null)

                            videoPlaying.put(index, false)
                            videoPrepared.put(index, false)
                        }
                    }
                }

                // Skipped while a load started here is pending or running. Only an error,
                // stopVideo or a reset make the video eligible again.
                if (!videoPlaying[index]) {
                    // Offset of the video within the scroll view content
                    var top = 0
                    var current: View = view
                    while (current != scrollView) {
                        top += current.top
                        current = current.parent as View
                    }

                    val center = top + view.height / 2
                    // Example: visibleRect from 0 to 1000 and a video at top 800 with height 300
                    // give a centre of 950, so the video counts as visible. At top 900 the centre
                    // is 1050, so it does not.
                    val visible = visibleRect.top < center && center < visibleRect.bottom
                    val videoView = view as? VideoView

                    // Acts only when visibility and playback disagree. A visible video that is
                    // already playing, or a hidden one that is stopped, is left alone.
                    if (videoView != null && visible != videoView.isPlaying) {
                        if (!visible) {
                            videoView.pause()
                        } else if (videoPrepared[index]) {
                            videoView.start()
                        } else {
                            // First play: the flag is set before the asynchronous prepare
                            // finishes, so later scrolls do not load the video twice. The
                            // completion listener restarts the video, which makes it loop.
                            videoPlaying.put(index, true)

                            videoView.setOnPreparedListener { videoPrepared.put(index, true) }
                            videoView.setOnErrorListener { _, _, _ ->
                                videoPlaying.put(index, false)
                                true
                            }
                            videoView.setOnCompletionListener { videoView.start() }

                            // Video 1 gets the "_automation" variant for automation users or
                            // automation-sourced visits. For example, index 2 gives "upgrade_2".
                            val resName = "upgrade_" + index +
                                if (index == 1 && hasAutomation() && (isAutomationUser() || source.startsWith("Automate", true))) "_automation" else ""

                            val videoUrl = Dorderio.config?.optJSONObject("pricing")
                                ?.optStringOrNull("video_url_$resName", null)

                            // A remote URL from the config wins. Otherwise the raw resource of the
                            // same name bundled in the app is played.
                            if (videoUrl != null)
                                videoView.setVideoPath(videoUrl)
                            else
                                videoView.setVideoURI(parseUri("android.resource://$appPackageName/${resourceId(resName, "raw")}"))

                            videoView.start()
                        }
                    }
                }
            } catch (t: Throwable) {
                logError(t)
            }
        }
    }

    /**
     * Fully releases the player and clears both flags. The next updateVideoPlayback then takes the
     * first-load path again rather than calling start() on a released player.
     */
    fun stopVideo(view: View?) {
        val videoView = view as? VideoView

        if (videoView != null) {
            try {
                videoView.stopPlayback()

                val index = videoView.resources.getResourceEntryName(videoView.id).extractInt()!!

                videoView.setOnPreparedListener(null)
                videoView.setOnErrorListener(null)
                videoView.setOnCompletionListener(null)

                videoPrepared.put(index, false)
                videoPlaying.put(index, false)
            } catch (t: Throwable) {
                logError(t)
            }
        }
    }

    /**
     * The fallback is the first default subscription id containing ".yearly.". first() throws when
     * there is none.
     */
    fun subscribeAnnually() {
        subscribe(yearlySku?.sku ?: Defaults.subscriptionSkus().first { it.contains(".yearly.") })
    }

    /**
     * Standalone apps get no tour pages. All others get six review pages.
     */
    override fun loadPages() {
        if (!isStandaloneApp())
            (0..5).forEach { _ -> addPage(Screen.TOUR_APP_REVIEW) }
    }

    override fun skipExitActions() {
        ignoreFinish = true
        ignoreStop = true
    }

    fun subscribeMonthly() {
        subscribe(monthlySku?.sku ?: Defaults.subscriptionSkus().first { it.contains(".monthly.") })
    }

    fun subscribeWeekly() {
        subscribe(weeklySku?.sku ?: Defaults.subscriptionSkus().first { it.contains(".weekly.") })
    }

    // The plan buttons under the names the Java click listeners use.
    fun subscribeToYearly() = subscribeAnnually()

    fun subscribeToMonthly() = subscribeMonthly()

    fun subscribeToWeekly() = subscribeWeekly()

    /** Shows the prices again for the plan now selected. */
    fun refreshPrices() = updatePrices(paymentMethod)

    /** The view [id] of this screen, or null when the layout has none. */
    fun getCachedView(id: Int): View? = findViewById(id)

    /**
     * The result first goes to the tour base. The request code is then handed to the
     * SubscriptionIab overload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<TourActivity>.onActivityResult(requestCode, resultCode, data)

        onActivityResult(requestCode)
    }

    /**
     * The flags and subscription state are restored before either super onCreate runs, so whatever
     * those calls start already sees the saved values. ignoreFinish always starts false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ignoreFinish = false
        ignoreStop = savedInstanceState != null && savedInstanceState.getBoolean("IGNORE_STOP")
        alternativeSelected = savedInstanceState != null && savedInstanceState.getBoolean("ALTERNATIVE_SELECTED")

        restoreSubscriptionState(savedInstanceState)

        super<TourActivity>.onCreate(savedInstanceState)
        super<SubscriptionIab>.onCreate(savedInstanceState)

        logMessage("Tapped premium content while not premium: $source")

        mainThreadHandler = Handler(Looper.getMainLooper())

        if (isPrompt && !isRegistered())
            prefs(null).putBoolean("prefsKeyShowedUpgradeToGuest", true)

        // Only on a fresh start, so rotation does not log the screen view or write the seen flag
        // again.
        if (savedInstanceState == null) {
            userPrefs().putBoolean("prefsKeySeenUpgradeScreen", true)

            trackScreen(if (isPrompt) "trial prompt" else "upgrade")

            if (!isStandaloneApp()) {
                trackScreen("upgrade scrollable")
                showScreen(Screen.BUSINESS_LOGOS, R.id.businessContainer)
            }

            // The "item" extra carries a notification id. The notification is cancelled for every
            // service that may own it, with the PDF services checked only when their feature is
            // enabled.
            if (intent.hasExtra("item")) {
                val notificationId = intent.getIntExtra("item", 0)

                if (notificationId != 0) {
                    DownloadProjectService.notifyOnComplete = false

                    cancelNotification(notificationId, DownloadProjectService::class.java)
                    cancelNotification(notificationId, PdfExportService::class.java)

                    if (hasPdfConversion()) {
                        cancelNotification(notificationId, PdfConvertService::class.java)
                        cancelNotification(notificationId, PdfMergeService::class.java)
                        cancelNotification(notificationId, ConvertToPdfService::class.java)
                    }

                    if (hasPdfImport())
                        cancelNotification(notificationId, PdfImportService::class.java)
                }
            }
        }
    }

    // A view of the paywall (or of its scrollable part), with the reason it was opened for
    private fun trackScreen(name: String) = Analytics.trackEventWithParams("Viewed $name", mapOf("reason" to source))

    /** Cancels the notification directly, or lets the service that owns it do so. */
    private fun cancelNotification(notificationId: Int, service: Class<*>) {
        // If the service is not running and the id is not mapped to it, the notification is
        // cancelled directly. Otherwise an intent carrying the cancel extra goes to the service,
        // which then handles it.
        val name = service.name

        if (name !in NotificationService.runningServices && NotificationService.servicesToKillByNotificationId[notificationId] != name)
            notificationManager(this).cancel(notificationId)
        else
            startServiceSafely(intentFor(this, service, arrayOf("NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId)))
    }

    /**
     * The scroll listener is removed and billing disconnected before the base teardown. The
     * animators are cancelled afterwards.
     */
    override fun onDestroy() {
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(this)
        requireBillingHelper().disconnect()

        super.onDestroy()

        for (animator in animators)
            animator.cancel()
    }

    /**
     * An execute-action event carries a PaymentMethod and is meant for this instance only, matched
     * by hashCode(). Every other event goes to SubscriptionIab.
     */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdExecuteAction") {
            if (event.id == hashCode())
                selectPaymentMethod(event.data as PaymentMethod)
        } else {
            super<SubscriptionIab>.onEventMainThread(event)
        }
    }

    /**
     * Stops the pager auto-scroll and releases all three videos. onResume starts them again.
     */
    override fun onPause() {
        mainThreadHandler.removeCallbacks(autoScrollRunnable)

        stopVideo(vv1)
        stopVideo(vv2)
        stopVideo(vv3)

        super.onPause()
    }

    /**
     * Videos are checked again only if the page is scrolled down. The drawing rect is refreshed
     * first, so the checks use the current position.
     */
    override fun onResume() {
        super.onResume()

        if (count > 1)
            mainThreadHandler.postDelayed(autoScrollRunnable, 5000L)

        val scrollView = this.scrollView

        if (scrollView != null && scrollView.scrollY > 0 && !isStandaloneApp()) {
            scrollView.getDrawingRect(visibleRect)

            updateVideoPlayback(vv1, false)
            updateVideoPlayback(vv2, false)
            updateVideoPlayback(vv3, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<TourActivity>.onSaveInstanceState(outState)

        saveIabState(outState)
        outState.putBoolean("IGNORE_STOP", ignoreStop)
        outState.putBoolean("ALTERNATIVE_SELECTED", alternativeSelected)
    }

    /**
     * Called for every scroll step. It moves the see-pricing bar, toggles learn-more, logs scroll
     * analytics, scrolls the two previews in proportion, and re-checks the videos.
     */
    override fun onScrollChanged() {
        val scrollView = this.scrollView ?: return

        val scrollY = scrollView.scrollY
        val height = scrollView.height
        val childView = scrollView.getChildAt(0)

        val upgradeOptions = clUpgradeOptions
        val seePricing = rlSeePricing

        if (upgradeOptions != null && seePricing != null) {
            // The bar shows while the plan options are still below the visible area. Example: with
            // content 3000, viewport 1000 and options 400, the bar is shown while scrollY < 1600.
            if (scrollY < childView.height - height - upgradeOptions.height) {
                // The exact-value checks fire only when the bar is fully hidden or fully shown.
                // The nudge by 1 pixel marks an animation as started, so later callbacks do not
                // restart it.
                if (seePricing.translationY == height.toFloat()) {
                    seePricing.translationY = height - 1f
                    seePricing.animate().translationY(0f)
                }
            } else if (seePricing.translationY == 0f) {
                seePricing.translationY = 1f
                seePricing.animate().translationY(height.toFloat())
            }
        }

        if (!isStandaloneApp()) {
            val learnMore = bLearnMore
            val overview = llOverview

            // Learn-more hides once the overview is scrolled past on the prompt layout, and comes
            // back only at the very top. isEnabled records which of the two states the button is
            // in.
            if (learnMore != null && learnMore.isEnabled && overview != null && usesPromptLayout() && scrollY >= overview.height) {
                learnMore.isEnabled = false
                learnMore.hide()

                Analytics.trackEventWithParams("Upgrade scrolled partially", mapOf("reason" to source))
            } else if (learnMore != null && !learnMore.isEnabled && scrollY == 0) {
                learnMore.isEnabled = true
                learnMore.show()
            }

            // The bottom is reached when the child's bottom minus the viewport height equals
            // scrollY.
            if (scrollY != lastScrollY && childView.bottom - height - scrollY == 0)
                Analytics.trackEventWithParams("Upgrade scrolled to bottom", mapOf("reason" to source))
        }

        val hsv = hsvShutterstock

        if (hsv != null) {
            // Maps the preview's pass through the viewport (entering at the bottom, leaving at the
            // top) to a horizontal scroll. Example: viewport 1000, strip height 200 and offset 600
            // give progress 0.5, so the strip scrolls to half of maxScroll.
            val maxScroll = hsv.getChildAt(0).width.toFloat() - hsv.width
            // The offset sums the tops of the strip and its two ancestors. This assumes the strip
            // sits exactly that deep under the scroll content.
            val offset = scrollY + height - hsv.top - (hsv.parent as View).top - (hsv.parent.parent as View).top
            val progress = offset / (height.toFloat() + hsv.height)

            if (progress in 0f..1f)
                hsv.scrollTo((maxScroll * progress).toInt(), 0)
        }

        val googleScroll = svGoogle

        // Same mapping, but vertical with easing, and with three ancestor levels between this
        // preview and the scroll content.
        if (googleScroll != null) {
            val visibleHeight = googleScroll.height.toFloat()
            val maxScroll = googleScroll.getChildAt(0).height - visibleHeight
            val offset = scrollY + height - googleScroll.top - (googleScroll.parent as View).top -
                (googleScroll.parent.parent as View).top - (googleScroll.parent.parent.parent as View).top
            val progress = offset / (height + visibleHeight)

            if (progress in 0f..1f)
                googleScroll.scrollTo(0, (easeInOut(progress) * maxScroll).toInt())
        }

        // At scrollY 0 the videos are not re-checked.
        if (scrollY > 0) {
            scrollView.getDrawingRect(visibleRect)

            updateVideoPlayback(vv1, false)
            updateVideoPlayback(vv2, false)
            updateVideoPlayback(vv3, false)
        }

        lastScrollY = scrollY
    }

    override fun onStart() {
        super.onStart()

        // Purchases are queried on every start, so changes made while the screen was in the
        // background show up.
        queryPurchases(null)
    }

    override fun onStop() {
        super.onStop()

        // The prompt closes itself when it leaves the foreground. It stays only when ignoreStop is
        // set, it is already finishing, the configuration is changing, or there are pending order
        // ids while a result is awaited.
        if (isPrompt && !ignoreStop && !isFinishing && !isChangingConfigurations &&
            (userPrefs().stringSet("prefsKeyPendingOrderIds").isEmpty() || !isWaitingForResult())
        )
            finish()
    }

    override fun findSkuDetails(product: String): SkuDetails? = when {
        // Matching is done by prefix without the version suffix. "com.dorderio.pro.weekly.1"
        // becomes "com.dorderio.pro.weekly", so any weekly version maps to weeklySku.
        product.startsWith("com.dorderio.pro.weekly.1".substringBeforeLast('.')) -> weeklySku
        product.startsWith("com.dorderio.pro.monthly.2".substringBeforeLast('.')) -> monthlySku
        product.startsWith("com.dorderio.pro.yearly.2".substringBeforeLast('.')) -> yearlySku
        // Both lifetime product families map to the one lifetime field. Any other id returns null.
        product.startsWith("pro.lifetime.1".substringBeforeLast('.')) ||
            product.startsWith("com.dorderio.video.lifetime.1".substringBeforeLast('.')) -> lifetimeSku
        else -> null
    }

    /**
     * Wires the views once the layout exists. It ends by rendering prices, so the screen shows the
     * fallback prices before any SkuDetails arrive.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        initSubscriptionView()

        val ivImage = findViewById<View>(R.id.ivImage) as? ImageView
        var imageHeight = 0
        var reservedBottom = 0

        // Read at call time, because both the bottom inset and the options height are only known
        // after insets are applied and layout has run.
        fun getReservedSpace(): Int = reservedBottom + (clUpgradeOptions?.height ?: 0)

        scrollView = findViewById<View>(R.id.liftOnScrollView) as? ScrollView

        // Standalone apps drop the overview section, and also the header image unless the screen
        // is large.
        if (isStandaloneApp()) {
            if (!isLargeScreen(this) && ivImage != null)
                ivImage.visibility = View.GONE

            (llOverview.parent as View).isVisible = false
        } else {
            val scrollView = this.scrollView

            if (scrollView != null) {
                // After the first layout, a restored scroll position deep in the page hides the
                // see-pricing bar. The preview image, if present, is loaded at 6/5 of the scroll
                // view's width.
                scrollView.onLaidOut {
                    if (scrollY > windowSize.y) {
                        if (scrollY >= getChildAt(0).height - height - (this@UpgradeActivity.clUpgradeOptions?.height ?: 0))
                            this@UpgradeActivity.rlSeePricing?.animate()?.translationY(height.toFloat())
                    }

                    val shutterstockImage = resourceId("upgrade_shutterstock", "drawable")

                    if (shutterstockImage != 0)
                        loadResourceHighPriority(shutterstockImage).resize((width * 6f / 5f).toInt(), 0).into(this@UpgradeActivity.ivShutterstock)
                }

                this.scrollView?.viewTreeObserver?.addOnScrollChangedListener(this)

                // The header image is capped at half the window height minus its top margin.
                // Landscape also removes its side margins.
                if (!isSimplified && ivImage != null) {
                    val params = ivImage.layoutParams as ViewGroup.MarginLayoutParams

                    if (isLandscape()) {
                        params.leftMargin = 0
                        params.rightMargin = 0
                    }

                    ivImage.maxHeight = windowSize.y / 2 - params.topMargin
                }

                // Recorded so the insets callback knows the image has been laid out before asking
                // it to lay out again.
                ivImage?.onLaidOut {
                    imageHeight = height + getReservedSpace()
                }

                // The preview window is 5/6 of the image height, for example 600 px gives 500 px.
                // This leaves content for the eased scroll to move through.
                ivGoogle?.onLaidOut {
                    this@UpgradeActivity.svGoogle?.layoutParams?.height = (height * 5f / 6f).toInt()
                    this@UpgradeActivity.svGoogle?.requestLayout()
                }
            }
        }

        // Scrolling of these previews is driven by the page scroll only
        hsvShutterstock?.setOnTouchListener { _, _ -> true }
        svGoogle?.setOnTouchListener { _, _ -> true }

        // In landscape, tagged children are as wide as the shorter window side minus 24dp. For
        // example, 2340×1080 gives 1080 px minus 24dp.
        if (isLandscape()) {
            for (child in llContent.children) {
                if (child.tag == getString(R.string.center_in_landscape)) {
                    val point = windowSize
                    child.layoutParams.width = min(point.x, point.y) - ThemeUtils.dpToPxInt(24)
                }
            }
        }

        // The paddings are captured once, before any insets arrive, so repeated inset callbacks do
        // not add to themselves.
        val paddingLeft = llOverview.paddingLeft
        val paddingRight = llOverview.paddingRight
        val paddingBottom = llOverview.paddingBottom
        val upgradeBottomPadding = findViewById<View>(R.id.llUpgrade)?.paddingBottom ?: 0

        // The bottom padding grows by the system inset and the options height, so the last content
        // stays above both. The image is laid out again only after it has a measured height.
        ThemeUtils.setOnApplyWindowInsets(llOverview) { insets ->
            reservedBottom = insets.systemWindowInsetBottom
            llOverview.setPadding(paddingLeft, llOverview.paddingTop, paddingRight, paddingBottom + upgradeBottomPadding + getReservedSpace())
            if (imageHeight > 0)
                ivImage?.requestLayout()
        }

        if (hasBackgroundRemover() && !backgroundRemovalIncluded())
            (findViewById<View>(R.id.tvLeastImportantFeature) as? TextView)?.setText(R.string.remove_the_background_of_any_image_etc)

        if (hasAutomation() && (isAutomationUser() || source.startsWith("Automate", true))) {
            val tvFeature = findViewById<View>(R.id.tvTemplatesFeature) as? TextView
                ?: findViewById<View>(R.id.tvLeastImportantFeature) as? TextView

            tvFeature?.setText(R.string.autocreate_designs_with_automation)
        }

        // The count comes from the remote pricing config, under the company key or the app key.
        // Zero or a missing value keeps the default text.
        val reviewCount = Dorderio.config?.optJSONObject("pricing")?.optJSONObject("thousand_reviewers_android")
            ?.optInt(if (isCompany()) companyKey else appKey) ?: 0

        // Every "50" in the string is replaced by the count, for example 120 turns each "50" into
        // "120".
        if (reviewCount > 0)
            (findViewById<View>(R.id.tvReviewed) as? TextView)?.text =
                getString(R.string.reviewed_by_50000plus_people).replace("50", reviewCount.toString())

        val bUpgrade: View? = findViewById(R.id.bUpgrade)

        upgrade.button.upgrade.set(bUpgrade)
        upgrade.button.skip.set(skipButton)

        // The prompt layout has one buy button. Learn-more scrolls to just below the overview, and
        // its bounce animator is stored so onDestroy can cancel it.
        if (usesPromptLayout()) {
            val learnMore = bLearnMore

            if (learnMore != null) {
                upgrade.button.learnMore.set(learnMore)
                learnMore.setOnClickListener { scrollView?.smoothScrollTo(0, llOverview.height) }
                animators += learnMore.bounceButton(dp(6f))
            }

            // Follows the same preference that updatePrices reads, so the plan bought matches the
            // price shown.
            bUpgrade?.setOnClickListener {
                if (isPrompt && prefs(null).getBoolean("replaceInitialAnnualWithMonthlySubscription")) subscribeMonthly()
                else subscribeAnnually()
            }
        } else {
            val bUpgradeMonthly: View = findViewById(R.id.bUpgradeMonthly)
            val bUpgradeAnnually: View = findViewById(R.id.bUpgradeAnnually)

            upgrade.dropDown.paymentMethod.set(paymentMethodSpinner)
            upgrade.button.seePricing.set(bSeePricing)
            upgrade.button.upgradeMonthly.set(bUpgradeMonthly)
            upgrade.button.upgradeYearly.set(bUpgradeAnnually)

            bSeePricing?.setOnClickListener { scrollView?.fullScroll(View.FOCUS_DOWN) }

            // Non-Button plan views behave as selectable cards. Tapping one selects it and renders
            // the prices again, and bUpgrade, which must exist in this layout, buys the selected
            // plan. Plan views that are Buttons each buy directly.
            if (bUpgradeMonthly !is android.widget.Button && bUpgradeAnnually !is android.widget.Button) {
                updateBuyButtonStyle(if (alternativeSelected) bUpgradeMonthly else bUpgradeAnnually, true)

                bUpgradeMonthly.setOnClickListener {
                    alternativeSelected = true
                    updateBuyButtonStyle(it, true)
                    updateBuyButtonStyle(bUpgradeAnnually, false)
                    updatePrices(paymentMethod)
                }

                bUpgradeAnnually.setOnClickListener {
                    alternativeSelected = false
                    updateBuyButtonStyle(it, true)
                    updateBuyButtonStyle(bUpgradeMonthly, false)
                    updatePrices(paymentMethod)
                }

                bUpgrade!!.setOnClickListener {
                    if (!alternativeSelected) subscribeAnnually()
                    else if (weeklyPricing) subscribeWeekly()
                    else subscribeMonthly()
                }
            } else {
                bUpgradeMonthly.setOnClickListener {
                    if (weeklyPricing) subscribeWeekly() else subscribeMonthly()
                }

                bUpgradeAnnually.setOnClickListener { subscribeAnnually() }
            }
        }

        // Tapping the spinner first takes focus. Returning false lets the spinner still open on
        // the same touch.
        if (!isSimplified) {
            paymentMethodSpinner?.adapter = PaymentMethodAdapter(this)
            paymentMethodSpinner?.setOnTouchListener { v, _ ->
                v.requestFocusFromTouch()

                false
            }
        }

        upgrade.dropDown.paymentMethod.set(paymentMethodSpinner)

        if (App.PINTEREST.isInstalled())
            tvDescription?.setText(R.string.plan_your_social_media_content_ahead_etc_pinterest)

        val tvUpgradeTitle = findViewById<View>(R.id.tvUpgradeTitle) as? TextView

        // When the %s is filled with an empty name, the surrounding spaces would pile up. Runs of
        // two or more spaces are collapsed to one.
        if (tvUpgradeTitle != null) {
            val title = formatString(R.string.get_s_pro_plus, if (isStandaloneApp()) Defaults.appName() else "")
            tvUpgradeTitle.text = Regex("  +").replace(title, " ")
        }

        if (!isStandaloneApp()) {
            // Each FAQ card toggles its selected state. The card's own layout decides what that
            // state shows.
            cvFaq1?.setOnClickListener { it.isSelected = !it.isSelected }
            cvFaq2?.setOnClickListener { it.isSelected = !it.isSelected }
            cvFaq3?.setOnClickListener { it.isSelected = !it.isSelected }
            cvFaq4?.setOnClickListener { it.isSelected = !it.isSelected }

            tvFreeLibrary?.visibility = if (hasFreeLibrary()) View.VISIBLE else View.GONE

            tvUseOnWeb?.text = getString(R.string.yes_youll_be_able_to_access_all_the_dorderio_pro_plus_features_available_on_the_web_etc).fromHtml()
            tvPoweredByShutterstock?.text = getString(R.string.powered_by_shutterstock)
                .fromHtml(SubscriptionIab.LogoImageGetter(this, R.drawable.shutterstock_logo))
            tvPoweredByGoogle?.text = getString(R.string.powered_by_google_images)
                .fromHtml(SubscriptionIab.LogoImageGetter(this, R.drawable.shutterstock_logo))

            tvBonusPdf.visibility = View.VISIBLE
            bRedirectPdf.visibility = View.VISIBLE
            bRedirectPdf.setOnClickListener {
                launchActivity(this, MainActivity::class.java, arrayOf("argRedirect" to "pdf"))
            }

            // Each bonus row comes with a button that opens MainActivity with a redirect argument
            // naming the feature.
            if (!isSchedulerDisabled()) {
                tvBonusScheduler.visibility = View.VISIBLE
                bRedirectScheduler.visibility = View.VISIBLE
                bRedirectScheduler.setOnClickListener {
                    launchActivity(this, MainActivity::class.java, arrayOf("argRedirect" to "scheduler"))
                }
            }

            if (isVideoApp()) {
                tvBonusTemplates.visibility = View.VISIBLE
                bRedirectTemplates.visibility = View.VISIBLE
                bRedirectTemplates.setOnClickListener {
                    launchActivity(this, MainActivity::class.java, arrayOf("argRedirect" to "templates"))
                }
            }

            // Print is offered for video apps or when microApp reports printable formats.
            if (isVideoApp() || microApp?.hasPrintableFormats == true) {
                bRedirectPrint.visibility = View.VISIBLE
                bRedirectPrint.setOnClickListener {
                    launchActivity(this, MainActivity::class.java, arrayOf("argRedirect" to "print"))
                }
            }

            // For automation users or automation-sourced visits, the templates feature wording
            // changes. The redirect goes to automation unless the new-templates badge is shown
            // instead.
            if (hasAutomation() && (isAutomationUser() || source.startsWith("Automate", true))) {
                tvStunningTemplates.setText(R.string.automatically_make_1000s_of_visually_stunning_templates_your_own)

                if (showsNewTemplatesFeature()) {
                    tvNewFeatureTemplates.visibility = View.VISIBLE
                } else {
                    tvBonusTemplates.visibility = View.VISIBLE
                    bRedirectTemplates.visibility = View.VISIBLE
                    bRedirectTemplates.setOnClickListener {
                        launchActivity(this, MainActivity::class.java, arrayOf("argRedirect" to "automation"))
                    }
                }
            } else if (isAutomationUser()) {
                tvFreeTemplates.visibility = View.VISIBLE
            }
        }

        updatePrices(paymentMethod)
    }

    /**
     * The pricing config is reloaded every time. Videos are reset only when the config changed, so
     * any new URLs get loaded.
     */
    override fun onConfigLoaded(changed: Boolean) {
        refreshPricingConfig()

        if (changed) {
            updateVideoPlayback(vv1, true)
            updateVideoPlayback(vv2, true)
            updateVideoPlayback(vv3, true)
        }
    }

    /**
     * Each plan's candidates come from config, with a default list, mapped through fullSku. The
     * earliest configured id that the store returned wins. For example, configured [a, b] with
     * details [b, a] picks a.
     */
    override fun setDetails(details: List<SkuDetails>) {
        val weeklyIds = configuredSkus("pro_plus_weekly", listOf("com.dorderio.pro.weekly.1")).map { fullSku(it) }
        val monthlyIds = configuredSkus("pro_plus_monthly", listOf("com.dorderio.pro.monthly.2")).map { fullSku(it) }
        val annualIds = configuredSkus("pro_plus_annual", listOf("com.dorderio.pro.yearly.2")).map { fullSku(it) }

        weeklySku = details.asSequence().filter { it.sku in weeklyIds }.sortedBy { weeklyIds.indexOf(it.sku) }.firstOrNull()
        monthlySku = details.asSequence().filter { it.sku in monthlyIds }.sortedBy { monthlyIds.indexOf(it.sku) }.firstOrNull()
        yearlySku = details.asSequence().filter { it.sku in annualIds }.sortedBy { annualIds.indexOf(it.sku) }.firstOrNull()
        // Only one lifetime id is accepted, chosen by whether this is the video app.
        lifetimeSku = details.firstOrNull {
            it.sku == fullSku(if (isVideoApp()) "com.dorderio.video.lifetime.1" else "pro.lifetime.1")
        }

        val method = paymentMethod

        // Card prices do not depend on store details, so prices are rendered again only when the
        // store is the chosen method.
        if (method == PaymentMethod.GOOGLE)
            updatePrices(method)
    }

    override fun showsTrialPrompt() = !isStandaloneApp()

    override fun onBillingUnavailable() {}

    override fun onPurchasePending() {}

    override fun onPurchasesRestored() {}

    override fun markHasSkuDetails() {
        hasSkuDetails = true
    }

    override fun isFullScreen() = true

    override fun isSwipeable() = true

    override fun markHasPurchaseHistory() {
        hasPurchaseHistory = true
    }

    override fun showsIndicator() = true

    /**
     * Sets the same flag as skipExitActions does. It stays set until onCreate restores it, which
     * happens on the next creation.
     */
    override fun ignoreNextStop() {
        ignoreStop = true
    }

    /**
     * The trial prompt has its own layout. Every view lookup above allows for views that exist in
     * only one of the two layouts.
     */
    override fun getLayoutRes(): Int = if (isPrompt) R.layout.activity_upgrade_prompt else R.layout.activity_upgrade

    /**
     * Always false here. A subclass that overrides it to true gets the prompt-style layout logic
     * and a store-only payment method.
     */
    override val isSimplified: Boolean
        get() = false

    /**
     * A drag stops the auto-scroll for good until the next onResume posts it again.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_DRAGGING)
            mainThreadHandler.removeCallbacks(autoScrollRunnable)
    }

    override fun onSubscriptionConfirmed() {}

    override fun showsUpsell() = !isStandaloneApp()

    override fun shouldValidatePurchases() = purchaseValidationEnabled()

    /**
     * Lists the store first and the card second, so positions 0 and 1 map to those methods. The
     * resource argument 0 is never used, because both views are inflated from the dropdown item
     * layout.
     */
    class PaymentMethodAdapter(context: Context) : ArrayAdapter<PaymentMethod>(
        context,
        0,
        arrayOf(PaymentMethod.GOOGLE, PaymentMethod.CARD)
    ) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: parent.inflate(R.layout.item_spinner_dropdown, false)
            val text1: TextView = view.findViewById(android.R.id.text1)
            // Every listed method must have a title resource. A null one throws.
            text1.setText(getItem(position)!!.titleRes!!)
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            getDropDownView(position, convertView, parent)
    }

    companion object {

        /** Parses an ISO 8601 free trial period such as P1W3D into a number of days. */
        @JvmStatic
        fun freeTrialDays(details: SkuDetails): Int? {
            // A missing "P" or a total of zero days gives null, which callers treat as no trial.
            // Only the first match of each unit counts, with years taken as 365 days and months as
            // 30. For example, "P1M" gives 30.
            val freeTrialPeriod: String = details.freeTrialPeriod

            if (freeTrialPeriod.contains('P')) {
                var days = 0

                val yearMatcher = Pattern.compile("[0-9]+Y").matcher(details.freeTrialPeriod)
                if (yearMatcher.find())
                    days += yearMatcher.group().extractInt()?.let { it * 365 } ?: 0

                val monthMatcher = Pattern.compile("[0-9]+M").matcher(details.freeTrialPeriod)
                if (monthMatcher.find())
                    days += monthMatcher.group().extractInt()?.let { it * 30 } ?: 0

                val weekMatcher = Pattern.compile("[0-9]+W").matcher(details.freeTrialPeriod)
                if (weekMatcher.find())
                    days += weekMatcher.group().extractInt()?.let { it * 7 } ?: 0

                val dayMatcher = Pattern.compile("[0-9]+D").matcher(details.freeTrialPeriod)
                if (dayMatcher.find())
                    days += dayMatcher.group().extractInt() ?: 0

                if (days > 0)
                    return days
            }

            return null
        }

        /**
         * The selected plan view is raised by an animated 16dp translationZ. The other one
         * animates back to 0.
         */
        @JvmStatic
        fun updateBuyButtonStyle(v: View, selected: Boolean) {
            v.isSelected = selected

            v.animate().translationZ(if (v.isSelected) dp(16f) else 0f)
        }

        /** Same as [updateBuyButtonStyle]: marks a plan button as the selected one or not. */
        @JvmStatic
        fun setSelectedElevated(v: View, selected: Boolean) = updateBuyButtonStyle(v, selected)

        /** Shows the prices again for the plan now selected. */
        @JvmStatic
        fun refreshPrices(activity: UpgradeActivity) = activity.updatePrices(activity.paymentMethod)
    }
}

/** [amount] written like the [price] text (its currency, placement and decimals): "€59,40" and 4.95 give "€4,95". */
internal fun formatPriceAs(price: String, amount: Double): String {
    // The first run of digits, with any inner dots or commas, is taken as the number to replace.
    // Text with no digits falls back to two decimals in the default locale.
    val number = Pattern.compile("\\d+(?:[.,]\\d+)*").matcher(price)
    if (!number.find()) return String.format(java.util.Locale.getDefault(), "%.2f", amount)
    val digits = number.group()
    // The last separator counts as the decimal point only when one or two digits follow it.
    // Otherwise it is a grouping mark and the result has no decimals. For example, "¥1,200" with
    // 4.95 gives "¥5".
    val separatorIndex = digits.indexOfLast { it == '.' || it == ',' }
    val decimals = if (separatorIndex >= 0 && digits.length - separatorIndex - 1 in 1..2) digits.length - separatorIndex - 1 else 0
    // Formatting in the US locale always produces a dot. It is turned into a comma when the price
    // itself uses a decimal comma, so "1.234,56" style prices keep their comma.
    val formatted = String.format(java.util.Locale.US, "%.${decimals}f", amount)
    return price.replaceRange(number.start(), number.end(),
        if (decimals > 0 && digits[separatorIndex] == ',') formatted.replace('.', ',') else formatted)
}
