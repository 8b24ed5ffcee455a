/*
 * A card-payment dialog for a subscription or credit pack, built on DialogScreenFragment and the
 * Stripe contract. onCreate reads the reason and product arguments and looks up the price from
 * preferences or Cache.sizeCache. initScreen then fills in the price line, the learn-more button
 * and the discount-code field; applyDiscount either describes the product's own offer or asks the
 * server about a typed code. purchase turns the product id and any discount token into the JSON
 * parameters for processPayment. The discount token and its description are saved in the instance
 * state and restored by onCreate, so initScreen can show them again without another request.
 */
package com.dorderio.app.fragments

import app.util.ThemeUtils

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.resources.EnvironmentConfig.getApiUrl as apiUrl
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.Stripe
import com.dorderio.app.utilities.formatPrice
import com.dorderio.app.utilities.getAnnualFreeTrial
import com.dorderio.app.utilities.getMonthlyFreeTrial
import com.dorderio.app.utilities.getWeeklyFreeTrial
import com.dorderio.app.utilities.isPdfApp
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.test.cardPayment
import com.dorderio.app.utilities.test.popup
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.dots.abedalkareem.amdotsview.AMDots
import ui.TooltipLongClickListener
import ui.args
import helpers.fromHtml
import app.search.isAlive
import app.search.AppUtils.isOnline
import helpers.productArgument
import com.dorderio.core.util.toolbarActivity
import org.json.JSONObject
import utils.getDouble
import ui.isDarkTheme
import app.util.ThemeUtils.getQuantityString
import com.dorderio.app.utilities.prefs
import base.stringResource
import app.util.ThemeUtils.formatString
import com.dorderio.app.utilities.hideKeyboard
import ui.showErrorText

abstract class StripePayment : DialogScreenFragment(), Stripe {

    /**
     * Stays -1.0 until onCreate sets it, and keeps that value for a product that matches none of
     * onCreate's cases.
     */
    private var priceValue: Double = -1.0

    override val price: Double? get() = priceValue

    /**
     * Holds either the token the server returned for a typed code or the typed code itself;
     * purchase sends it as discount_code when it is set.
     */
    var discountCode: String? = null
    /**
     * The server's name and description joined by a newline, possibly HTML; it is kept so a
     * recreated dialog can show it again.
     */
    private var discountDescription: String? = null

    override val topMargin: Int?
        get() = null

    override val isCvcFieldEnabled: Boolean
        get() = true
    override val sourceName: String?
        get() = null
    /**
     * Set in onCreate from the "argReason" argument; onCreate throws when that argument is
     * missing.
     */
    lateinit var reasonVar: String

    /**
     * The product id from the arguments, set in onCreate. The price, the title, the discount UI
     * and the purchase parameters all branch on it, so reading it before onCreate throws.
     */
    lateinit var productVar: String

    override val productId: String
        get() = productVar

    /** Card payments buy the product itself, so its sku is the product id. */
    override val sku: String?
        get() = productVar

    /** The name the dialog shows for the product, or its id when it has none. */
    override val productTitle: String
        get() = dialogTitle?.toString() ?: productVar

    override fun setLoading(loading: Boolean) =
        setProgressVisible(if (loading) View.VISIBLE else View.GONE)

    override val shouldFetchCardDetails: Boolean
        get() = true

    override val toolbarActivity: ToolbarActivity?
        get() = activity as? ToolbarActivity

    /**
     * applyDiscount treats a visible progress view as a lookup in flight, and initScreen may
     * recolour it when it is an AMDots.
     */
    override val rootView: View?
        get() = view?.findViewById(R.id.progressMain)

    /** The view [id] of this dialog's layout (e.g. the discount code field), or null while there is no view. */
    fun getCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Returns without paying while the fragment is not alive or the product is not one it knows.
     * Example: "com.dorderio.pro.monthly.discount.3" gives plan "pro.offer" and interval "month".
     */
    override fun purchase(sku: String?, productId: String?) {
        if (!isAlive) return

        val joParams = JSONObject().put("account", if (isPdfApp()) "pdf" else "dorderio")

        // Ids containing "lifetime" also take the credits branch and, since they match none of its
        // listed ids, return there.
        if (!productVar.contains("lifetime") && !productVar.contains("credits")) {
            // Only the weekly, monthly and yearly subscription families are reported;
            // substringBeforeLast strips the trailing version, so "com.dorderio.pro.monthly.2"
            // matches any "com.dorderio.pro.monthly." product.
            if (!productVar.startsWith("com.dorderio.pro.weekly.1".substringBeforeLast('.', "com.dorderio.pro.weekly.1")) &&
                !productVar.startsWith("com.dorderio.pro.monthly.2".substringBeforeLast('.', "com.dorderio.pro.monthly.2")) &&
                !productVar.startsWith("com.dorderio.pro.yearly.2".substringBeforeLast('.', "com.dorderio.pro.yearly.2"))
            ) {
                return
            }

            joParams.put("plan", "pro" + if (productVar.contains("discount")) ".offer" else "")

            // Checked in order, so any id that reaches here without "daily", "weekly" or "monthly"
            // but also without "yearly" is billed monthly; only a plain yearly id gives "year".
            joParams.put("interval", when {
                productVar.contains("daily") -> "day"
                productVar.contains("weekly") -> "week"
                productVar.contains("monthly") || !productVar.contains("yearly") -> "month"
                else -> "year"
            })
        } else {
            // Only these four credit packs are paid through this dialog; any other id returns.
            when (productVar) {
                "credits.1.1",
                "credits.2.1",
                "credits.3.1",
                "credits.3.discount.1" -> { }
                else -> return
            }

            // Drops the trailing version and renames "discount": "credits.3.discount.1" becomes
            // "credits.3.offer" and "credits.1.1" becomes "credits.1".
            joParams.put("product", productVar.substringBeforeLast(".", productVar).replace("discount", "offer"))
        }

        discountCode?.let { joParams.put("discount_code", it) }

        processPayment(sku, productId, joParams, PaymentMethod.CARD, false, false)
    }

    /**
     * Called by configureBuilder before the dialog's buttons are added.
     */
    abstract fun setupPaymentButton()

    override fun onPaymentMethodSelected(method: PaymentMethod) { }

    /**
     * Called with the product id from initScreen and with the trimmed typed code from the apply
     * button. Cases are tried in order, and an empty code matches none of them, so it does
     * nothing.
     */
    fun applyDiscount(code: String) {
        when {
            code.contains(".weekly.") -> updateDiscountViews(getWeeklyFreeTrial(true), true)
            // A discounted monthly id shows the saving against the stored regular monthly price; a
            // regular one shows its free-trial days.
            code.contains(".monthly.") -> if (code.contains(".discount."))
                showDiscountDescription(
                    formatString(
                        R.string.save_d,
                        Iab.savingsPercent(
                            priceValue,
                            prefs(null).getDouble(
                                "monthlySubscriptionPrice",
                                9.95
                            )
                        )
                    )
                )
            else
                updateDiscountViews(getMonthlyFreeTrial(true), false)
            // Same as the monthly case, but measured against the annual price, which defaults to
            // 59.4.
            code.contains(".yearly.") -> if (code.contains(".discount."))
                showDiscountDescription(
                    formatString(
                        R.string.save_d,
                        Iab.savingsPercent(
                            priceValue,
                            prefs(null).getDouble(
                                "annualSubscriptionPrice",
                                59.4
                            )
                        )
                    )
                )
            else
                updateDiscountViews(getAnnualFreeTrial(true), false)
            // Compares the offer price with the cached "credits.3" price, which defaults to 20.0.
            code == "credits.3.discount.1" -> showDiscountDescription(
                formatString(
                    R.string.save_d,
                    Iab.savingsPercent(
                        priceValue,
                        Cache.sizeCache["credits.3.1".substringBeforeLast('.', "credits.3.1")] as? Double ?: 20.0
                    )
                )
            )
            // Matches any other code starting with "credits", such as "credits.2.1"; passing 0
            // hides the code field and the description.
            code.startsWith("credits.1.1".substringBefore('.')) -> updateDiscountViews(0, true)
            // Any other non-empty code is sent to the server for lookup.
            code.isNotEmpty() -> {
                // Skipped while the progress view is visible, so repeated taps do not start a
                // second request; a missing progress view does not block the lookup.
                if (rootView == null || rootView!!.visibility != View.VISIBLE) {
                    setProgressVisible(View.VISIBLE)
                    FirestarterK<JSONObject>(
                        activity,
                        "affiliation/fundingsource/subscriptiondiscounttokens/$code",
                        null,
                        apiUrl()
                    ) {
                        // A JSON body means the code was found.
                        it.json?.let { json ->
                            discountCode = json.optString("token")
                            // getString throws when "name" or "description" is missing.
                            discountDescription = json.getString("name") + "\n" +
                                    json.getString("description")
                            if (discountCode!!.isEmpty())
                                discountCode = code
                            showDiscountDescription(
                                fromHtml(discountDescription!!) ?: discountDescription!!
                            )

                            view?.findViewById<ImageView>(R.id.bLearnMore)?.visibility = View.GONE

                            // The billed-at price line stays only when the response grants free
                            // months or days.
                            if (!json.has("free_months") && !json.has("free_days")) {
                                view?.findViewById<TextView>(R.id.tvPrice)?.visibility = View.GONE
                            }
                        } ?: run {
                            // A 404 while online marks the field as an invalid code; every other
                            // failure, including being offline, shows the generic error.
                            if (isOnline(activity) && it.code == 404) {
                                view?.findViewById<TextInputEditText>(R.id.etDiscountCode)
                                    ?.showErrorText(getString(R.string.invalid_discount_code))
                            } else {
                                showGenericError(activity)
                            }
                        }

                        // Reached after both outcomes, so the progress view is always hidden
                        // again.
                        setProgressVisible(View.GONE)
                    }
                }
            }
        }
    }

    /**
     * Subscriptions are titled by their interval and credit packs by their stored amount (defaults
     * 5, 10 and 30, with the discounted large pack sharing 30). Anything else is null, which makes
     * productTitle fall back to the id.
     */
    override val dialogTitle: CharSequence?
        get() = when {
            productVar.contains(".weekly.") -> stringResource(R.string.subscription_weekly)
            productVar.contains(".monthly.") -> stringResource(R.string.subscription_monthly)
            productVar.contains(".yearly.") -> stringResource(R.string.subscription_annual)
            productVar == "credits.1.1" -> getQuantityString(
                R.plurals.p_credits,
                prefs(null).getInt("smallCreditPackAmount", 5)
            )
            productVar == "credits.2.1" -> getQuantityString(
                R.plurals.p_credits,
                prefs(null).getInt("mediumCreditPackAmount", 10)
            )
            productVar == "credits.3.1" || productVar == "credits.3.discount.1" -> getQuantityString(
                R.plurals.p_credits,
                prefs(null).getInt("largeCreditPackAmount", 30)
            )
            else -> null
        }

    /**
     * The listeners here are empty. onAlertDialogShown later puts its own handler on the positive
     * button, which stops that button from closing the dialog; the negative button keeps
     * AlertDialog's default of closing it.
     */
    override fun configureBuilder(builder: AlertDialog.Builder) {
        setupPaymentButton()
        builder.setPositiveButton(R.string.pay_by_credit_card) { _, _ -> }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> }
    }

    /**
     * Accepts every purchase, including a null JSON, and closes the dialog.
     */
    override fun matchesPurchase(purchaseJson: JSONObject?, joParams: JSONObject): Boolean {
        dismiss()

        return true
    }

    /**
     * Does nothing when there is no view or the views are absent.
     */
    private fun showDiscountDescription(spannedDescription: CharSequence) {
        view?.findViewById<TextView>(R.id.tvDiscountDescription)?.text = spannedDescription
        view?.findViewById<TextView>(R.id.tvAppliedDiscount)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llDiscountDescription)?.visibility = View.VISIBLE
    }

    /**
     * A positive day count shows the trial text and the learn-more button. Zero or less hides the
     * applied-discount views, and also the code field when hideFieldOnError is set. It uses
     * requireView, so it needs a view.
     */
    private fun updateDiscountViews(freeDaysForDescription: Int, hideFieldOnError: Boolean) {
        if (freeDaysForDescription > 0) {
            showDiscountDescription(
                getQuantityString(R.plurals.p_try_d_days_for_free, freeDaysForDescription) + "\n" +
                        stringResource(R.string.one_free_trial_per_person)
            )

            requireView().findViewById<ImageView>(R.id.bLearnMore).visibility = View.VISIBLE
        } else {
            if (hideFieldOnError)
                requireView().findViewById<FrameLayout>(R.id.flDiscountCode).visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvAppliedDiscount)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.llDiscountDescription)?.visibility = View.GONE
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        // The card form is set up first, before the discount and price views are wired.
        initCardForm(savedInstanceState)

        cardPayment.button.help.set(requireView().findViewById<ImageView>(R.id.bLearnMore))
        cardPayment.button.applyDiscountCode.set(requireView().findViewById<ImageView>(R.id.bApplyDiscount))
        cardPayment.textField.discountCode.set(requireView().findViewById<TextInputEditText>(R.id.etDiscountCode))

        // Subscriptions show the formatted price inside a billing phrase and any "credits" id
        // shows it bare; other products get null.
        requireView().findViewById<TextView>(R.id.tvPrice).text = priceValue.formatPrice()
            .let {
                when {
                    productVar.contains(".weekly.") -> formatString(R.string.billed_weekly_at_s, it)
                    productVar.contains(".monthly.") -> formatString(R.string.billed_monthly_at_s, it)
                    productVar.contains(".yearly.") -> formatString(R.string.billed_annually_at_s, it)
                    productVar.startsWith("credits.1.1".substringBefore('.')) -> it
                    else -> null
                }
            }

        requireView().findViewById<ImageView>(R.id.bLearnMore).run {
            setOnLongClickListener(TooltipLongClickListener(R.string.learn_more, this))

            setOnClickListener {
                this@StripePayment.alertCompat(R.string.free_trial_disclaimer, R.string.one_free_trial_per_person) {
                    positiveButton(android.R.string.ok) { }
                }.showAlertDialog()
            }
        }

        // && binds tighter than ||, so the code field is offered only for monthly or yearly ids
        // that do not contain ".discount.". For example, "com.dorderio.pro.weekly.1" and
        // "com.dorderio.pro.yearly.discount.1" hide it, while "com.dorderio.pro.yearly.2" keeps
        // it.
        if (!productVar.startsWith("com.dorderio.pro.monthly.2".substringBeforeLast('.', "com.dorderio.pro.monthly.2")) &&
            !productVar.startsWith("com.dorderio.pro.yearly.2".substringBeforeLast('.', "com.dorderio.pro.yearly.2")) ||
            productVar.contains(".discount.")
        ) {
            requireView().findViewById<FrameLayout>(R.id.flDiscountCode).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAppliedDiscount).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llDiscountDescription).visibility = View.GONE

            // Runs after the hiding, so a product with its own offer can show the description
            // views again; the code field stays hidden.
            applyDiscount(productVar)
        } else {
            // A restored token and description are shown again without a new request.
            if (discountCode != null && discountDescription != null)
                showDiscountDescription(fromHtml(discountDescription!!) ?: discountDescription!!)
            else
                applyDiscount(productVar)

            requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).nextFocusDownId = R.id.et_card_number

            // The keyboard action applies the code only while a code has been entered
            fun setDiscountCodeAction(code: CharSequence) {
                if (code.isEmpty())
                    requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).setOnEditorActionListener(null)
                else
                    requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).onImeAction {
                        view?.findViewById<TextInputEditText>(R.id.etDiscountCode)?.hideKeyboard()
                        view?.findViewById<ImageView>(R.id.bApplyDiscount)?.callOnClick()
                    }
            }

            // Updates the keyboard action on every edit.
            requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).onTextChanged { s, _, _, _ ->
                setDiscountCodeAction(s.trim())
            }

            // Sets the starting state for text the field already holds, such as restored input.
            setDiscountCodeAction(requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).trimmedText())

            requireView().findViewById<ImageView>(R.id.bApplyDiscount).setOnClickListener {
                applyDiscount(
                    requireView().findViewById<TextInputEditText>(R.id.etDiscountCode).trimmedText().toString()
                )
            }
        }

        // Only when the app uses its dark theme while the fragment's configuration is not in night
        // mode are the dots given the dark-theme colours; parseColor throws on an entry it cannot
        // parse.
        rootView?.let {
            if (isDarkTheme && (ThemeUtils.getFragmentConfiguration(this).uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES)
                (it as? AMDots)?.setColors(resources.getTextArray(R.array.dark_theme_indicator_colors).map {
                    Color.parseColor(it.toString())
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both arguments are required, and a missing one throws here.
        reasonVar = args.getString("argReason")!!
        productVar = productArgument!!

        // Subscription prices come from preferences with built-in defaults; credit-pack prices
        // come from Cache.sizeCache by versionless id. For example, "credits.3.discount.1" reads
        // "credits.3.offer" and falls back to 8.0.
        priceValue = when {
            productVar.contains(".weekly.") -> prefs(null).getDouble("weeklySubscriptionPrice", 4.95)
            productVar.contains(".monthly.") -> if (productVar.contains(".discount."))
                prefs(null).getDouble("monthlyDiscountSubscriptionPrice", 4.95)
            else
                prefs(null).getDouble("monthlySubscriptionPrice", 9.95)
            productVar.contains(".yearly.") -> if (productVar.contains(".discount."))
                prefs(null).getDouble("annualDiscountSubscriptionPrice", 35.6)
            else
                prefs(null).getDouble("annualSubscriptionPrice", 59.4)
            productVar == "credits.1.1" -> Cache.sizeCache[productVar.substringBeforeLast('.', productVar)] as? Double
                ?: 5.0
            productVar == "credits.2.1" || productVar == "credits.3.discount.1" ->
                Cache.sizeCache[productVar.substringBeforeLast('.', productVar).replace("discount", "offer")] as? Double
                    ?: 8.0
            productVar == "credits.3.1" -> Cache.sizeCache[productVar.substringBeforeLast('.', productVar)] as? Double
                ?: 20.0
            else -> priceValue
        }

        // Null on first creation; these keys match the ones onSaveInstanceState writes.
        discountCode = savedInstanceState?.getString("discount_code")
        discountDescription = savedInstanceState?.getString("discount_description")
    }

    override fun onResume() {
        super.onResume()
        if (isAlive)
            cardWidget?.findViewById<View>(R.id.et_card_number)?.requestFocus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Card fields are saved alongside the discount state.
        saveCardState(outState)

        discountCode?.let { outState.putString("discount_code", it) }
        discountDescription?.let { outState.putString("discount_description", it) }
    }

    override fun onDismissed() {
        // Reports the dismissal together with the product id.
        Event("cmdNotifyPaymentDismissed", productVar).post(0)
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        // Hands the dialog's buttons to the cardPayment and popup button holders.
        cardPayment.button.payByCreditCard.set(d.getButton(AlertDialog.BUTTON_POSITIVE))
        popup.button.cancel.set(d.getButton(AlertDialog.BUTTON_NEGATIVE))
        // Setting the listener on the button itself replaces AlertDialog's default, so a tap no
        // longer closes the dialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            ViewClickDispatcher(this, 4).onClick(it)
        }
    }

    companion object {
        /**
         * The payment dialog's action (positive) button, as [onAlertDialogShown] wires it: applies a
         * typed discount code that is not applied yet, otherwise pays with the card form.
         */
        @JvmStatic
        fun onActionClicked(payment: StripePayment) {
            // Passes the fragment's root view rather than a button, and does nothing while there
            // is no view.
            payment.view?.let { ViewClickDispatcher(payment, 4).onClick(it) }
        }
    }

}
