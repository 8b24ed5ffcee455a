package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dorderio.app.activity.main.OrderPrintDeliveryActivity
import com.dorderio.app.activity.main.OrderPrintPaymentActivity
import com.dorderio.certificates.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 27: order print, the delivery step (address saved on the backend, order quoted) → the payment step. */
@RunWith(RobolectricTestRunner::class)
class PrintDeliveryJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun deliveryAddressIsSavedAndOrderMovesOnToPayment() {
        val server = JobSupport.startBackend(freshConfig = true)
        try {
            val base = server.url()
            val me = JobSupport.signIn(base, "d-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"width":210,"height":297,"unit":"mm"}"""))
            // The order OrderPrintActivity creates for the design; the approved proof then opens the delivery step with it
            val order = JSONObject(JobSupport.call(base, me, "POST", "business/print-order",
                JSONObject().put("project", JSONObject().put("encoded_id", design.getString("encoded_id")).put("pages", JSONArray())).toString()))
            val intent = Intent(RuntimeEnvironment.getApplication(), OrderPrintDeliveryActivity::class.java)
                .putExtra("argPrintOrder", order.toString()).putExtra("argUrlString", base + "proof.pdf")
            val activity = Robolectric.buildActivity(OrderPrintDeliveryActivity::class.java, intent).setup().get()
            JobSupport.waitFor(3000) { false }

            // No saved address yet: the user types one (name and email come from the account) and submits it
            activity.findViewById<View>(R.id.bEnterFullAddress).performClick()
            activity.findViewById<TextView>(R.id.etLastName).text = "Lee"
            activity.findViewById<TextView>(R.id.etAddressLine1).text = "1 Main St"
            activity.findViewById<TextView>(R.id.etCity).text = "Springfield"
            activity.findViewById<TextView>(R.id.etState).text = "IL"
            activity.findViewById<TextView>(R.id.etPostcode).text = "62701"
            activity.findViewById<TextView>(R.id.etPostcode).onEditorAction(EditorInfo.IME_ACTION_DONE)
            val orderPath = "business/print-order/" + order.getString("id")
            JobSupport.waitFor { activity.shippingMethod != null }

            val saved = JSONArray(JobSupport.call(base, me, "GET", "business/address")).getJSONObject(0)
            assertEquals("1 Main St", saved.getString("address_line1"))
            assertEquals(saved.getLong("id"), JSONObject(JobSupport.call(base, me, "GET", orderPath)).getLong("recipient_address"))

            // The cheapest shipping is preselected; Continue opens the payment step with it
            activity.findViewById<View>(R.id.bContinue).performClick()
            val started = JobSupport.nextStarted(activity)
            assertEquals(OrderPrintPaymentActivity::class.java.name, started?.component?.className)
        } finally {
            server.stop()
        }
    }
}
