/*
 * Loads a print order and its shipping method from the launching intent, records one analytics
 * event describing the confirmed order, and then fills a read-only summary screen. onCreate
 * assigns both lateinit fields before calling super.onCreate, and onRestoreState reads them to
 * populate the summary views. Views are looked up through findCachedView, which stores each one it
 * finds by id. The order number and the Done button are the only interactive views.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorderio.app.model.ShippingMethod
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.enumName
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken
import app.helpers.fillOrderSummary
import app.model.PrintOrder

class OrderPrintConfirmationActivity : ToolbarActivity() {
    companion object {
        const val NONE = 0
    }

    /**
     * Gson type tokens keep the generic type, so getFromBundle can deserialize the extras into
     * PrintOrder and ShippingMethod.
     */
    class OrderToken : TypeToken<PrintOrder>()
    class ShippingMethodToken : TypeToken<ShippingMethod>()

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * A failed lookup is not stored, so a view that is missing now is looked up again on the next
     * call.
     */
    fun findCachedView(viewId: Int): View? {
        var v = viewCache[viewId]

        if (v == null) {
            v = findViewById(viewId)

            if (v != null)
                viewCache[viewId] = v
        }

        return v
    }

    override fun getLayoutRes(): Int = R.layout.activity_order_print_confirmation

    lateinit var order: PrintOrder
    lateinit var shippingMethod: ShippingMethod

    override fun onCreate(savedInstanceState: Bundle?) {
        // If there are no extras, or the lookup yields null, an empty PrintOrder is used so that
        // order is always initialised.
        order = intent.extras?.getFromBundle<PrintOrder>("argPrintOrder", OrderToken()) ?: PrintOrder()
        shippingMethod = intent.extras?.getFromBundle<ShippingMethod>("argPrintShippingMethod", ShippingMethodToken()) ?: ShippingMethod()

        super.onCreate(savedInstanceState)

        setTitle("")

        // savedInstanceState is null only on first creation, so the event is not logged again
        // after a recreation. For shipping_days, min 3 and max 5 give "3-5", min and max both 2
        // give "2", and a missing bound gives "unknown".
        if (savedInstanceState == null) {
            AnalyticsLogger.logEventWithFlags(
                "Order print confirmed",
                mapOf(
                    "country" to (order.countryCode ?: "unknown"),
                    "size" to (order.paperSize ?: "unknown"),
                    "paper_type" to (order.paperType ?: "unknown"),
                    "coating_type" to (order.coatingType ?: "unknown"),
                    "side_type" to (order.sideType ?: "unknown"),
                    "copies" to when {
                        // Copy counts are grouped into ranges by the first threshold they fall
                        // under. For example, 150 fails "< 100" and matches "< 200", so it becomes
                        // "100-199". Negative counts land in "0-9".
                        order.copies == null -> "unknown"
                        order.copies!! < 10 -> "0-9"
                        order.copies!! < 20 -> "10-19"
                        order.copies!! < 50 -> "20-49"
                        order.copies!! < 100 -> "50-99"
                        order.copies!! < 200 -> "100-199"
                        order.copies!! < 500 -> "200-499"
                        order.copies!! < 1000 -> "500-999"
                        order.copies!! < 2000 -> "1000-1999"
                        order.copies!! < 5000 -> "2000-4999"
                        order.copies!! < 10000 -> "5000-9999"
                        else -> "10000+"
                    },
                    "shipping_method" to (shippingMethod.name ?: shippingMethod.serviceType?.enumName ?: "unknown"),
                    "shipping_days" to (shippingMethod.minDeliveryDays?.let { min ->
                        shippingMethod.maxDeliveryDays?.let { max ->
                            if (min == max) min.toString() else "$min-$max"
                        }
                    } ?: "unknown")
                )
            )
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        fillOrderSummary(
            order,
            shippingMethod,
            findCachedView(R.id.tvCopies) as TextView,
            findCachedView(R.id.tvProductPrice) as TextView,
            findCachedView(R.id.tvDescription) as TextView,
            findCachedView(R.id.tvShippingTime) as TextView,
            findCachedView(R.id.tvShippingPrice) as TextView,
            findCachedView(R.id.tvShippingMethod) as TextView,
            findCachedView(R.id.tvPrice) as TextView
        )

        (findCachedView(R.id.tvOrderNumber) as TextView).text = order.orderId.toString()

        (findCachedView(R.id.tvOrderNumber) as TextView).setOnClickListener {
            // The tap goes through this activity's own onActivityResult, as if request 9003 had
            // returned RESULT_OK with an empty intent.
            onActivityResult(9003, RESULT_OK, Intent())
        }

        (findCachedView(R.id.bDone) as Button).setOnClickListener {
            // Done closes the confirmation screen.
            finish()
        }
    }
}
