/*
 * Walks a print order's delivery step and then its payment step against a backend started with a
 * fresh config. openDelivery first creates an A4 design through the API, then builds
 * OrderPrintDeliveryActivity from the intent JobSupport.deliveryFromProjects produces for it. The
 * first test types an address, sees the missing city refused with nothing saved, completes it, and
 * checks that the order's recipient_address points at the saved address before going on to
 * payment. The second test seeds two addresses, picks one through the AddressPicker fragment and
 * switches the shipping method. Both tests confirm results by calling the backend API with the
 * signed-in user's credentials.
 */
package com.dorderio.app.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.dorderio.app.activity.main.OrderPrintDeliveryActivity
import com.dorderio.app.activity.main.OrderPrintPaymentActivity
import com.dorderio.app.widget.AddressPicker
import com.dorderio.certificates.R
import com.stripe.android.view.CardMultilineWidget
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Order print, the delivery step after the proof (address saved on the backend or picked from the saved ones, order quoted) → the payment step, refused. */
@RunWith(RobolectricTestRunner::class)
class PrintDeliveryJobTest {
    /**
     * One backend per test instance; base is read once and shared by openDelivery and both tests.
     */
    private val server = JobSupport.startBackend(freshConfig = true)
    private val base = server.url()

    @After fun tearDown() {
        server.stop()
        JobSupport.resetPicasso()
    }

    /** The delivery step of a new A4 design printed from the editor (opened from the projects tab), as the approved proof opens it. */
    private fun openDelivery(me: JSONObject): OrderPrintDeliveryActivity {
        // Created with the user's credentials so the design, and the order made from it, belong to
        // that user; 210 by 297 mm is A4.
        val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"width":210,"height":297,"unit":"mm"}"""))
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(OrderPrintDeliveryActivity::class.java, JobSupport.deliveryFromProjects(design)).setup().get()
    }

    @Test
    fun deliveryAddressIsSavedAndOrderMovesOnToPaymentWhichIsRefused() {
        val me = JobSupport.signIn(base, "d-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
        val activity = openDelivery(me)
        // A condition that is never true makes waitFor a fixed pause for its full timeout, giving
        // the step's startup requests time to finish.
        JobSupport.waitFor(3000) { false }

        // No saved address yet: the user types one (name and email come from the account), first without the city, which is refused
        activity.findViewById<View>(R.id.bEnterFullAddress).performClick()
        activity.findViewById<TextView>(R.id.etLastName).text = "Lee"
        activity.findViewById<TextView>(R.id.etAddressLine1).text = "1 Main St"
        activity.findViewById<TextView>(R.id.etState).text = "IL"
        activity.findViewById<TextView>(R.id.etPostcode).text = "62701"
        // The Done action on the postcode field submits the address form.
        activity.findViewById<TextView>(R.id.etPostcode).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Another fixed pause so the validation result is shown before it is read.
        JobSupport.waitFor(1000) { false }
        assertEquals(activity.getString(R.string.must_not_be_empty), activity.findViewById<TextView>(R.id.etCity).error?.toString())
        // The empty address list proves the refusal happened before any save.
        assertEquals("[]", JobSupport.call(base, me, "GET", "business/address"))
        activity.findViewById<TextView>(R.id.etCity).text = "Springfield"
        activity.findViewById<TextView>(R.id.etPostcode).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // orderId is read once the form has been resubmitted; the path is used to read
        // recipient_address and status back.
        val orderPath = "business/print-order/" + activity.order.orderId
        // shippingMethod being set marks that the save and the quote have finished.
        JobSupport.waitFor { activity.shippingMethod != null }

        val saved = JSONArray(JobSupport.call(base, me, "GET", "business/address")).getJSONObject(0)
        assertEquals("1 Main St", saved.getString("address_line1"))
        // The order's recipient_address must equal the id of the address just saved, linking the
        // two records.
        assertEquals(saved.getLong("id"), JSONObject(JobSupport.call(base, me, "GET", orderPath)).getLong("recipient_address"))

        // The cheapest shipping is preselected; Continue opens the payment step with it
        activity.findViewById<View>(R.id.bContinue).performClick()
        // nextStarted returns the intent of the next activity started from the delivery step, or
        // null.
        val started = JobSupport.nextStarted(activity)
        assertEquals(OrderPrintPaymentActivity::class.java.name, started?.component?.className)

        // The payment step opens with the order's summary; a card's payment goes nowhere, the order stays unpaid
        val payment = Robolectric.buildActivity(OrderPrintPaymentActivity::class.java, started).setup().get()
        // The summary reads the copy count from the order.
        assertEquals("40 copies", payment.findViewById<TextView>(R.id.tvCopies).text.toString())
        // setExpiryDate takes the month first, then the year.
        payment.findViewById<CardMultilineWidget>(R.id.cardInput).apply { setCardNumber("4242424242424242"); setExpiryDate(12, 2030); setCvcCode("123") }
        payment.findViewById<View>(R.id.bOrder).performClick()
        // No further activity within 5000 means no confirmation screen follows the card payment.
        assertEquals(null, JobSupport.nextStarted(payment, 5000))
        // No Stripe server answers here: loading ends and the error dialog is shown
        assertTrue(JobSupport.waitFor { payment.progressVisibility == View.GONE && ShadowDialog.getLatestDialog()?.isShowing == true })
        // Read back from the backend, the order is still in draft status.
        assertEquals("draft", JSONObject(JobSupport.call(base, me, "GET", orderPath)).getString("status"))
    }

    @Test
    fun savedAddressPickedFromTheListQuotesTheOrder() {
        val me = JobSupport.signIn(base, "ap-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
        // Two addresses saved on an earlier order
        for (street in listOf("1 Main St", "2 Oak Ave"))
            // Posted through the API before the activity opens, so the picker finds both addresses
            // on its first load.
            JobSupport.call(base, me, "POST", "business/address", JSONObject().put("first_name", "Ann").put("last_name", "Lee")
                .put("address_line1", street).put("city", "Springfield").put("state_code", "IL").put("postcode", "62701").put("country", "US").toString())
        val activity = openDelivery(me)

        // The saved addresses are offered in the picker; the user picks the second
        assertTrue(JobSupport.waitFor { activity.supportFragmentManager.fragments.any { it is AddressPicker } })
        // single with a predicate fails if more than one AddressPicker is attached.
        val picker = activity.supportFragmentManager.fragments.single { it is AddressPicker }
        val list = JobSupport.firstRecycler(picker.requireView())!!
        // EXACTLY specs fix the list at 480 by 800 so its rows are created before they are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Rows are matched by tvName containing the street; single() fails if no row or several
        // rows match.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvName).text.contains("2 Oak Ave") }
        row.performClick()

        // The order is sent to that address and quoted; the cheapest shipping is preselected
        assertTrue(JobSupport.waitFor { activity.shippingMethod != null })
        val saved = JSONArray(JobSupport.call(base, me, "GET", "business/address"))
        // The backend id of the picked address is found by its street.
        val oak = (0 until saved.length()).map { saved.getJSONObject(it) }.single { it.getString("address_line1") == "2 Oak Ave" }
        assertEquals(oak.getLong("id"), JSONObject(JobSupport.call(base, me, "GET", "business/print-order/" + activity.order.orderId)).getLong("recipient_address"))
        // Standard is the method preselected as the cheapest.
        assertEquals("Standard", activity.shippingMethod?.name)

        // A tap on the express price selects express shipping and the total follows
        activity.findViewById<LinearLayout>(R.id.llShippingPrices).getChildAt(1).performClick()
        assertEquals("Express", activity.shippingMethod?.name)
        // The total shown follows the newly selected method.
        assertEquals("$38.50", activity.findViewById<TextView>(R.id.tvTotal).text.toString())
    }
}
