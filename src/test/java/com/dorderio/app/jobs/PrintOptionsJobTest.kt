/*
 * Covers the options step of a print order and the path from the editor's print action to
 * delivery, each test with its own recording backend stopped in finally so a failed assertion
 * still frees it. The first test duplicates a design through based_on, turns the copy into a
 * Project with toProject, and opens OrderPrintActivity with every page index. It then changes the
 * paper size through PaperOptionPickerFragment and reads the size back from the order. The second
 * test lets JobSupport.deliveryFromProjects run the whole chain, then checks the resulting order,
 * the request log and the page count of the proof PDF.
 */
package com.dorderio.app.jobs

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.picker.PaperOptionPickerFragment
import com.dorderio.app.activity.main.OrderPrintActivity
import com.dorderio.app.activity.main.OrderPrintDeliveryActivity
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.toJsonString
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

/**
 * Order print, the options step — an order is made for the chosen pages and a paper size picked in the list is stored
 * on it; from the editor's print button the order goes through the print checks and the proof to the delivery step.
 */
@RunWith(RobolectricTestRunner::class)
class PrintOptionsJobTest {
    /**
     * Only Picasso is reset here; each test stops its own server.
     */
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun paperSizePickedFromTheListIsStoredOnTheOrder() {
        val server = JobSupport.startRecordingBackend()
        try {
            val base = JobSupport.baseUrl(server)
            val me = JobSupport.signIn(base, "po-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
            val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"name":"Flyer","width":210,"height":297,"unit":"mm"}"""))
            // The copy DuplicateResultHandler opens the options with, every page selected
            val copy = toProject(JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", JSONObject().put("based_on", design.getString("encoded_id")).toString())))!!
            val intent = FragmentArgs.createIntent(RuntimeEnvironment.getApplication(), OrderPrintActivity::class.java,
                "argProject" to copy.toJsonString(), "argPrintPages" to copy.pages.indices.toList().toIntArray())
            val activity = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
            val size = activity.findViewById<TextView>(R.id.etPaperSize)
            // The field shows a4 once the order has been made for the A4 copy; the request log is
            // the failure message.
            assertTrue(server.requests.toString(), JobSupport.waitFor { size.text.toString() == "a4" })

            // A tap on the paper size lists the sizes the order offers; the user picks "letter"
            size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            // A fixed pause while the picker fragment is added.
            JobSupport.waitFor(1000) { false }
            val picker = activity.supportFragmentManager.fragments.single { it is PaperOptionPickerFragment }
            // firstRecycler returns a nullable list, so the !! fails the test if the picker has
            // none.
            val list = JobSupport.firstRecycler(picker.requireView())!!
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvName).text == "letter" }.performClick()

            assertTrue(JobSupport.waitFor { size.text.toString() == "letter" })
            // printOrder is set by now, since the a4 wait above needed the order to exist.
            val order = JSONObject(JobSupport.call(base, me, "GET", "business/print-order/" + activity.printOrder!!.orderId))
            assertEquals("letter", order.getString("size"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun printFromTheEditorRunsThePrintChecksAndTheProofReachesDelivery() {
        val server = JobSupport.startRecordingBackend()
        try {
            val base = JobSupport.baseUrl(server)
            val me = JobSupport.signIn(base, "pe-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
            val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"name":"Card","width":148,"height":210,"unit":"mm"}"""))

            // From the projects tab: print, the options (an order of the design's size), the checks and the proof the stand-in rendered
            val delivery = JobSupport.deliveryFromProjects(design)
            assertEquals(OrderPrintDeliveryActivity::class.java.name, delivery.component?.className)
            // The order id comes from the argPrintOrder JSON extra on the delivery intent and is
            // then read back from the backend.
            val order = JSONObject(JobSupport.call(base, me, "GET", "business/print-order/" + JSONObject(delivery.getStringExtra("argPrintOrder")!!).getString("id")))
            // A 148 by 210 mm design gets an a5 order.
            assertEquals("a5", order.getString("size"))
            // contains needs this exact request line in the log, not just a prefix.
            assertTrue(server.requests.toString(), server.requests.contains("POST /submitorder/downloadfromeditor"))
            assertEquals(40, order.getInt("copies"))
            // The proof the step showed: the design's page as a PDF
            PDDocument.load(URL(delivery.getStringExtra("argUrlString")!!).readBytes()).use { assertEquals(1, it.numberOfPages) }
        } finally {
            server.stop()
        }
    }
}
