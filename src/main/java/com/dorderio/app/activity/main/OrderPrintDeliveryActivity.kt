/*
 * This is the delivery step of a print order, built on the address activity it extends. That
 * parent provides order, address, shippingMethod and enteringFullAddress. onCreate sets up Stripe
 * with a live or test key. onRestoreState then either shows the shipping options for a known
 * address or starts the address entry. When the order has a quote, onPrintAddressSet shows the
 * total and builds one radio button and one price row per shipment option, keeping the two lists
 * in step by position. It then preselects an option. Continue logs the chosen method and starts
 * the payment activity with the order, address and method passed as JSON.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.get
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.GooglePay
import com.dorderio.app.utilities.currencyFormat
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.toJsonString
import com.dorderio.core.view.Button
import com.google.gson.reflect.TypeToken
import com.stripe.android.PaymentConfiguration
import app.resources.EnvironmentConfig
import helpers.launchActivityForResult
import app.listeners3.ShippingMethodCheckListener
import app.listeners3.ShippingMethodClickListener
import app.model.Address
import app.model.PrintOrder
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getString
class OrderPrintDeliveryActivity : OrderPrintAddressActivity() {
    companion object {
        const val NONE = 0
    }

    /**
     * Used to read a ShippingMethod's JSON back as a flat string map, so it can be sent as
     * analytics parameters.
     */
    class StringMapToken : TypeToken<MutableMap<String, String>>()

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * This activity keeps its own view cache. A failed lookup is not cached, so it is retried on
     * the next call.
     */
    override fun findCachedView(viewId: Int): View? {
        var v = viewCache[viewId]

        if (v == null) {
            v = findViewById(viewId)

            if (v != null)
                viewCache[viewId] = v
        }

        return v
    }

    override fun getLayoutRes(): Int = R.layout.activity_order_print_delivery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            AnalyticsLogger.logEventSimple("Order print delivery", true, true)

        // The live key is used for production and staging builds, and the test key for everything
        // else.
        val stripeKey = getString(
            if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) R.string.print_stripe_key_live else R.string.print_stripe_key_test
        )
        PaymentConfiguration.init(this, stripeKey)

        // When the key differs from the one GooglePay last used, its cached jsonFactory is cleared
        // so a factory made with another key is not kept.
        if (stripeKey != GooglePay.JsonFactoryHolder.stripeKey) {
            GooglePay.JsonFactoryHolder.stripeKey = stripeKey
            GooglePay.JsonFactoryHolder.jsonFactory = null
        }
    }

    /**
     * Continue does nothing until an address exists. With an address, the shipping options are
     * rendered. Without one, the address fields are refreshed and existing addresses are fetched.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        (findCachedView(R.id.bContinue) as Button).setOnClickListener {
            address?.let { continueWithShipping(it, shippingMethod) }
        }

        address?.let { onPrintAddressSet(it) } ?: run {
            refreshAddressFields()
            fetchExistingAddresses(null)
        }
    }

    /**
     * Continue is usable in full-address mode, or when the order has a quote with at least one
     * shipment option.
     */
    override fun setFullAddressMode(fullMode: Boolean) {
        (findCachedView(R.id.bContinue) as Button).isEnabled = fullMode || (
            order.quote != null && order.options?.shipments?.isNotEmpty() == true)
    }

    /**
     * The same address id is used for both the recipient and the billing address.
     */
    override fun setOrderAddress(order: PrintOrder, address: Address) {
        order.recipientAddressId = address.id
        order.billingAddressId = address.id
    }

    override fun proceedWithOrder(address: Address, shippingMethod: ShippingMethod) = continueWithShipping(address, shippingMethod)

    // The picked address is the delivery address; the order takes it in updateOrder
    override fun setSelectedAddress(address: Address?) {
        this.address = address
    }

    /**
     * The method is turned into JSON and parsed back into a string map, with promise_uid removed
     * before logging. If the method is null, or the parse yields null, a single error entry is
     * logged instead. Request 9002 passes everything as JSON strings, and the shipping method
     * extra may be null.
     */
    fun continueWithShipping(address: Address, shippingMethod: ShippingMethod?) {
        AnalyticsLogger.logEventWithFlags(
            "Print with shipping",
            shippingMethod?.toJsonString()?.fromJsonSafely(StringMapToken(), "")?.apply {
                remove("promise_uid")
            } ?: mapOf("method" to "deserialization_error")
        )

        launchActivityForResult(
            OrderPrintPaymentActivity::class.java,
            9002,
            "argPrintOrder" to order.toJsonString(),
            "argPrintAddress" to address.toJsonString(),
            "argPrintShippingMethod" to shippingMethod?.toJsonString()
        )
    }

    override fun onPrintAddressSet(address: Address) {
                // A local snapshot, so the whole render below works on a single order object.
                val order = order

                // Without a quote, the estimate is hidden, both option lists are cleared, and
                // Continue follows full-address mode.
                if (order.quote != null) {
                    val format = currencyFormat(order.quote.currencyCode)

                    (findCachedView(R.id.tvTotal) as com.dorderio.core.view.TextView).text = order.quote.productPrice?.let {
                        // Total is product price plus shipping price, with a missing shipping
                        // price counted as 0. For example, 12.50 plus 4.00 shows 16.50 in the
                        // quote's currency. With no product price the text is set to null.
                        format.format(it.toDouble() + (order.quote.shippingPrice?.toDouble() ?: 0.0))
                    }

                    (findCachedView(R.id.llEstimate) as LinearLayout).visibility = View.VISIBLE

                    // Inside this block the receiver is the list of shipment options, so size,
                    // forEachIndexed and indexOfFirst all refer to it.
                    with(order.options?.shipments) {
                        if (isNullOrEmpty()) {
                            (findCachedView(R.id.rgShippingMethods) as RadioGroup).removeAllViews()
                            (findCachedView(R.id.llShippingPrices) as LinearLayout).removeAllViews()
                            (findCachedView(R.id.bContinue) as Button).isEnabled = enteringFullAddress

                            // Leaves only this with block, which skips the option setup and the
                            // final enabling of Continue.
                            return@with
                        }

                        // Extra rows are removed from the front of both containers together, so
                        // index i always pairs a radio with its price row. For example, 5 rows and
                        // 3 shipments removes two.
                        while ((findCachedView(R.id.rgShippingMethods) as RadioGroup).childCount > size) {
                            (findCachedView(R.id.rgShippingMethods) as RadioGroup).removeViewAt(0)
                            (findCachedView(R.id.llShippingPrices) as LinearLayout).removeViewAt(0)
                        }

                        // Missing rows are added in pairs: a radio button, then a price row that
                        // points at that radio's id.
                        while ((findCachedView(R.id.rgShippingMethods) as RadioGroup).childCount < size) {
                            val generatedId = with(
                                (findCachedView(R.id.rgShippingMethods) as RadioGroup).inflateView(
                                    R.layout.item_shipping_method,
                                    false
                                )
                            ) {
                                // A generated id lets RadioGroup.check and the price row's click
                                // listener find this radio.
                                val newId = View.generateViewId()
                                id = newId

                                (findCachedView(R.id.rgShippingMethods) as RadioGroup).addView(this)
                                newId
                            }

                            with(
                                (findCachedView(R.id.llShippingPrices) as LinearLayout).inflateView(
                                    R.layout.item_shipping_method_price,
                                    false
                                )
                            ) {
                                id = View.generateViewId()

                                // Tapping the price selects the matching radio button
                                setOnClickListener(ShippingMethodClickListener(this@OrderPrintDeliveryActivity, generatedId))

                                (findCachedView(R.id.llShippingPrices) as LinearLayout).addView(this)
                            }
                        }

                        // Keyed by radio view id, so the check listener can map the checked button
                        // back to its shipping method.
                        val idsAndMethods = SparseArray<ShippingMethod>()

                        forEachIndexed { i, shippingMethod ->
                            val days = when {
                                // Different min and max values use the range plural, with quantity
                                // max and min as an argument. For example, 3 and 5 use quantity 5.
                                // Equal values, or only one known value, use the single-day
                                // plural. If both are missing, it uses 0.
                                shippingMethod.minDeliveryDays != null && shippingMethod.maxDeliveryDays != null ->
                                    when {
                                        shippingMethod.minDeliveryDays != shippingMethod.maxDeliveryDays ->
                                            getQuantityString(
                                                R.plurals.p_d2_to_d1_days,
                                                shippingMethod.maxDeliveryDays!!,
                                                shippingMethod.minDeliveryDays
                                            )
                                        else ->
                                            getQuantityString(
                                                R.plurals.p_days, shippingMethod.minDeliveryDays ?: shippingMethod.maxDeliveryDays ?: 0
                                            )
                                    }
                                else -> getQuantityString(
                                    R.plurals.p_days, shippingMethod.minDeliveryDays ?: shippingMethod.maxDeliveryDays ?: 0
                                )
                            }
                            // Rows are reused by position, so radio i always shows shipment i, and
                            // its current id is registered here.
                            with((findCachedView(R.id.rgShippingMethods) as RadioGroup)[i]) {
                                idsAndMethods.put(id, shippingMethod)

                                (this as TextView).text = if (shippingMethod.name != null)
                                    // A named method shows its name with the days. An unnamed one
                                    // falls back to a generic shipping label.
                                    formatString(
                                        R.string.s1_s2_in_brackets,
                                        shippingMethod.name, days
                                    )
                                else
                                    formatString(R.string.shipping_s_in_brackets, days)
                            }

                            ((findCachedView(R.id.llShippingPrices) as LinearLayout)[i] as TextView).text = shippingMethod.price?.let {
                                // The price row is left empty when the method has no price.
                                format.format(it.toDouble())
                            }
                        }

                        // The listener is set before check below, so a change caused by the
                        // preselection is reported to it as well.
                        with(findCachedView(R.id.rgShippingMethods) as RadioGroup) {
                            setOnCheckedChangeListener(
                                ShippingMethodCheckListener(
                                    this@OrderPrintDeliveryActivity,
                                    idsAndMethods,
                                    order,
                                    format
                                )
                            )

                            // This is the activity's current shippingMethod, not the loop
                            // variable. A previous choice is found again by promiseUid, since the
                            // options are fresh objects.
                            var index = shippingMethod.let { shippingMethod ->
                                if (shippingMethod != null)
                                    indexOfFirst { it.promiseUid == shippingMethod.promiseUid }
                                else
                                    -1
                            }

                            // Without a previous choice, preselect the cheapest option, else the first one
                            if (index < 0)
                                // Methods without a price rank as Double.MAX_VALUE. For example,
                                // prices 9.99, none and 4.50 give index 2.
                                index = indexOf(minByOrNull { it.price?.toDouble() ?: Double.MAX_VALUE })

                            // If no index could be found, the first radio is checked.
                            check(
                                (findCachedView(R.id.rgShippingMethods) as RadioGroup)[
                                    if (index >= 0) index else 0
                                ].id
                            )
                        }

                        (findCachedView(R.id.bContinue) as Button).isEnabled = true
                    }
                } else {
                    (findCachedView(R.id.llEstimate) as LinearLayout).visibility = View.GONE

                    (findCachedView(R.id.rgShippingMethods) as RadioGroup).removeAllViews()
                    (findCachedView(R.id.llShippingPrices) as LinearLayout).removeAllViews()
                    (findCachedView(R.id.bContinue) as Button).isEnabled = enteringFullAddress
                }
    }
}
