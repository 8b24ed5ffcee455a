/*
 * Collects payment for a print order. It sets up Stripe and Google Pay, lets the user choose card
 * or Google Pay and optionally enter a separate billing address, then charges the order. The
 * parent address screen supplies the address form, the order and the shipping method. The
 * GooglePay interface's members (setup, submitCard, requestPayment, processPayment) carry out the
 * payment, and this class supplies overrides such as purchase and matchesPurchase. The
 * paymentMethod setter rewires the views for the chosen method, and both the saved state and the
 * chooser dialog's event feed into it; a confirmed purchase opens the confirmation screen and
 * posts an event to close the print flow.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import app.billing2.AnalyticsLogger
import com.dorderio.core.util.Logger2
import app.helpers.fillOrderSummary
import com.dorderio.core.util.FragmentArgs.startActivityWithArgs as start
import com.dorderio.app.DialogScreen
import com.dorderio.core.util.withArgs
import app.model.Address
import app.model.PrintOrder
import app.resources.EnvironmentConfig
import app.util.ThemeUtils
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.GooglePay
import com.dorderio.app.utilities.finishFlow
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.toJsonString
import com.stripe.android.PaymentConfiguration
import com.stripe.android.view.CardMultilineWidget
import kotlinx.android.synthetic.main.activity_order_print_payment.*
import org.json.JSONObject

class OrderPrintPaymentActivity : OrderPrintAddressActivity(), GooglePay {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read back before super.onCreate, ahead of everything else here; a fresh start gives
        // false, so the address already held is charged as is.
        differentBillingAddress = savedInstanceState?.getBoolean("DIFFERENT_BILLING_ADDRESS") ?: false

        // Production and staging builds use the live Stripe key and every other environment uses
        // the test key; Stripe is configured with it before anything else payment-related runs
        // here.
        val stripeKey = ThemeUtils.getString(
            if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) R.string.print_stripe_key_live
            else R.string.print_stripe_key_test
        )

        PaymentConfiguration.init(this, stripeKey)

        // A different key invalidates what was cached for the previous one
        if (stripeKey != GooglePay.JsonFactoryHolder.stripeKey) {
            GooglePay.JsonFactoryHolder.stripeKey = stripeKey
            GooglePay.JsonFactoryHolder.jsonFactory = null
        }

        super.onCreate(savedInstanceState)

        setup(savedInstanceState, this)

        // The saved value is an ordinal written in onSaveInstanceState, so it indexes values() and
        // depends on the enum order staying the same; without saved state the current value is
        // kept.
        val paymentMethod = savedInstanceState?.let { PaymentMethod.values()[it.getInt("PAYMENT_METHOD")] } ?: this.paymentMethod
        // Assigning even an unchanged value runs the setter, which brings the method field, card
        // form and keyboard actions in line with it.
        this.paymentMethod = paymentMethod

        if (savedInstanceState == null) {
            // Logged once per visit, since a recreated activity has saved state and skips this.
            AnalyticsLogger.logEventSimple("Order print payment", true, true)
        }
    }

    val screenName = "Print"

    override fun getLayoutRes(): Int = R.layout.activity_order_print_payment

    override val toolbarActivity: ToolbarActivity?
        get() = this

    override val rootView: View?
        get() = findViewById(R.id.progressMain)

    val requestCode = 4

    override fun setLoading(loading: Boolean) = setProgressVisibility(if (loading) View.VISIBLE else View.GONE)

    override fun purchase(source: String?, card: String?) {
        // The order parameter joins the order id and the shipping method's promiseUid with a dash,
        // e.g. order "A1" and promiseUid "p9" give "A1-p9"; this throws if shippingMethod is null.
        processPayment(source, card, JSONObject().put("order", order.orderId + "-" + shippingMethod!!.promiseUid), paymentMethod, false, false)
    }

    private var differentBillingAddress = false

    val billingAddressEnabled = true

    /**
     * The setter touches the synthetic views, so it may only run once the layout is in place; the
     * initial CARD value is stored without running it.
     */
    var paymentMethod = PaymentMethod.CARD
        set(value) {
            field = value

            etPaymentMethod.setText(value.titleRes)

            tilPaymentMethod.setStartIconDrawable(value.iconRes)

            tilPaymentMethod.setStartIconTintList(when (value) {
                // No tint, so the Google icons keep their own colours, while the card icon takes
                // the active icon colour.
                PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> null
                PaymentMethod.CARD -> ColorStateList.valueOf(ThemeUtils.getColor(R.color.iconActive, this))
            })

            val isCard = value == PaymentMethod.CARD

            cardInput.isVisible = isCard

            // Without the card form, the address fields are the last ones and submit the order
            val imeOptions = if (!isCard) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT

            etAddress.imeOptions = imeOptions
            etPostcode.imeOptions = imeOptions

            // Card mode clears the submit-on-enter listeners left by an earlier Google selection,
            // because the keyboard then moves on to the card form.
            if (isCard) {
                etAddress.setOnEditorActionListener(null)
                etPostcode.setOnEditorActionListener(null)
            } else {
                etAddress.onImeAction {
                    submitAddress()
                }

                etPostcode.onImeAction {
                    submitAddress()
                }
            }
        }

    override fun onPaymentMethodSelected(method: PaymentMethod) {
        // Skipping an unchanged method avoids re-running the setter and its listener rebinding.
        if (method != paymentMethod)
            paymentMethod = method
    }

    override fun onPrintAddressSet(address: Address) = Unit

    override fun submitAddress() {
        // With no separate billing address, the held address and shipping method are charged
        // directly; if either is missing, nothing happens.
        if (!differentBillingAddress) {
            val address = address

            if (address != null && shippingMethod != null)
                proceedWithOrder(address, shippingMethod!!)
        } else {
            // A separate billing address goes through the parent's address handling first.
            super.submitAddress()
        }
    }

    override fun proceedWithOrder(address: Address, shippingMethod: ShippingMethod) {
        this.address = address
        this.shippingMethod = shippingMethod

        val method = shippingMethod.promiseUid

        // Without a promiseUid no order reference can be built, so the order and the chosen
        // shipping method are reported as an error instead of charging.
        if (method != null) {
            when (paymentMethod) {
                // Throws if the order id or the address country is null.
                PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> requestPayment(order.orderId!!, address.country!!)
                PaymentMethod.CARD -> {
                    submitCard(cardInput, null)
                }
            }
        } else {
            showError(
                "print_api",
                "missing_print_order_uid",
                JSONObject(order.toJsonString()).put("user_selected_shipping_method", JSONObject(shippingMethod.toJsonString()))
            )
        }
    }

    override val cardWidget: CardMultilineWidget
        get() = cardInput

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        initCardForm(savedInstanceState)

        val address = address

        // Because && binds tighter than ||, this leaves when the shipping method is missing, or
        // when there is no address and no separate billing address is being entered.
        if (address == null && !differentBillingAddress || shippingMethod == null) {
            if (address == null && !differentBillingAddress)
                Logger2.logException(Exception("Address null in order print payment"))

            if (shippingMethod == null)
                Logger2.logException(Exception("Shipping method null in order print payment"))

            // Both the print flow and this screen are closed, and the early return keeps the code
            // below, which needs shippingMethod, from running.
            finishFlow(this)
            finish()
            return
        }

        // Only on a fresh start, so the fields are not overwritten after recreation.
        if (savedInstanceState == null)
            refreshAddressFields()

        // The phone field shows only while a separate billing address is being entered in full
        // form.
        tilPhoneNumber.isVisible = differentBillingAddress && enteringFullAddress

        flAddress.isVisible = differentBillingAddress
        bEnterFullAddress.isVisible = differentBillingAddress

        bEnterBillingAddress.isVisible = !differentBillingAddress
        // Passing null switches to a new default billing address, as setSelectedAddress does for
        // null.
        bEnterBillingAddress.setOnClickListener { setSelectedAddress(null) }

        // Every touch is consumed, so the field never takes focus or opens the keyboard; only the
        // finger lift opens the chooser.
        etPaymentMethod.setOnTouchListener { _, event ->
            // The chooser answers with cmdExecuteAction, tagged with this screen's hash code
            if (event.action == MotionEvent.ACTION_UP)
                showDialogFragment(
                    DialogScreen.PAYMENT_METHODS.create().withArgs("item" to hashCode().toLong(), "argGooglePay" to (supportsGooglePay == true)),
                    false
                )

            true
        }

        bOrder.setOnClickListener {
            submitAddress()
        }

        // Fills the summary rows from the order and the shipping method checked above.
        fillOrderSummary(
            order,
            shippingMethod!!,
            tvCopies,
            tvProductPrice,
            tvDescription,
            tvShippingTime,
            tvShippingPrice,
            tvShippingMethod,
            tvPrice
        )
    }

    override fun initPayments() {
        tilPaymentMethod.isVisible = true

        // An untagged card widget switches the default to Google Pay, and through the setter this
        // also hides the card form.
        if (cardWidget.tag == null)
            paymentMethod = PaymentMethod.GOOGLE_PAY
    }

    override val sourceName: String?
        get() = order.quote?.currencyCode

    override fun setSelectedAddress(address: Address?) {
        differentBillingAddress = true

        // The id is copied onto the address held before any replacement, so null clears it, and
        // the default address created next does not get it.
        this.address?.id = address?.id

        if (address == null)
            this.address = createDefaultAddress()

        if (enteringFullAddress)
            tilPhoneNumber.isVisible = true

        flAddress.isVisible = true
        bEnterFullAddress.isVisible = true

        bEnterBillingAddress.isVisible = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
        // Stored as an ordinal and read back by index in onCreate.
        outState.putInt("PAYMENT_METHOD", paymentMethod.ordinal)
        outState.putBoolean("DIFFERENT_BILLING_ADDRESS", differentBillingAddress)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets only the billing address id and leaves the other order fields alone.
     */
    override fun setOrderAddress(order: PrintOrder, address: Address) {
        order.billingAddressId = address.id
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdExecuteAction" -> {
                // Only the chooser opened by this activity, tagged with its hash code, changes the
                // method; events from other screens are ignored.
                if (event.number == this.hashCode()) {
                    paymentMethod = event.payload as PaymentMethod
                }
            }
            else -> super.onEventMainThread(event)
        }
    }

    override fun matchesPurchase(purchase: JSONObject?, joParams: JSONObject): Boolean {
        // The purchase's id field, or null when the purchase or the field is missing.
        val orderId = purchase?.let { optStringOrDefault("id", null, it) }

        if (orderId != null) {
            start(
                this,
                OrderPrintConfirmationActivity::class.java,
                "item" to orderId,
                "argPrintOrder" to order.toJsonString(),
                "argPrintShippingMethod" to shippingMethod!!.toJsonString()
            )

            // Posts the print flow's cancel event once the confirmation screen has been started.
            Event("cmdCancelPrintFlow").post(0L)
            return true
        } else {
            showError("print_api", "missing_payment_confirmation_id", purchase)
        }

        return false
    }

    override lateinit var paymentsHolder: GooglePay.PaymentsClientHolder

    /**
     * Holds the value given to supportsGooglePay, which the getter returns only when the
     * configuration allows.
     */
    private var supportsGooglePayDummy: Boolean? = null

    // The card form keeps the margin of this screen's layout
    override val topMargin: Int?
        get() = null

    override val isCvcFieldEnabled: Boolean
        get() = false

    // Google Pay is only offered where the print configuration enables it
    override var supportsGooglePay: Boolean?
        get() = Dorderio.config?.let {
            // If the print object lacks the flag, the default is true only outside production and
            // staging; with no print object at all the result is false, and with no config it is
            // null.
            if (it.optJSONObject("print")?.optBoolean("google_pay_enabled", !EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) == true) supportsGooglePayDummy
            else false
        }
        set(value) {
            supportsGooglePayDummy = value
        }

    override val shouldFetchCardDetails: Boolean
        get() = true

    override val productTitle: String
        get() = paymentMethod.flow

    // Analytics name the purchase after the screen, as the licensing screen does
    override val sku: String
        get() = screenName

    /**
     * For example, size A4, type matte and coating none give
     * print_size_A4_paper_matte_coating_none.
     */
    override val productId: String
        get() = "print_size_${order.paperSize}_paper_${order.paperType}_coating_${order.coatingType}"

    /**
     * Product price plus shipping, e.g. 12.5 and 4.0 give 16.5; a missing shipping method adds 0,
     * and a missing quote or product price gives null.
     */
    override val price: Double?
        get() = order.quote?.productPrice?.let { it.toDouble() + (shippingMethod?.price ?: 0.0) }
}
