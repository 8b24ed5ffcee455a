package com.dorderio.app.jobs

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.picker.PaperOptionPickerFragment
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.OrderPrintActivity
import com.dorderio.app.activity.main.OrderPrintDeliveryActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.toJsonString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 27: order print, the options step — an order is made for the chosen pages and a paper size picked in the list is stored
 * on it; from the editor's print button the order goes through the print checks to the delivery step.
 */
@RunWith(RobolectricTestRunner::class)
class PrintOptionsJobTest {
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
            assertTrue(server.requests.toString(), JobSupport.waitFor { size.text.toString() == "a4" })

            // A tap on the paper size lists the sizes the order offers; the user picks "letter"
            size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            JobSupport.waitFor(1000) { false }
            val picker = activity.supportFragmentManager.fragments.single { it is PaperOptionPickerFragment }
            val list = JobSupport.firstRecycler(picker.requireView())!!
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvName).text == "letter" }.performClick()

            assertTrue(JobSupport.waitFor { size.text.toString() == "letter" })
            val order = JSONObject(JobSupport.call(base, me, "GET", "business/print-order/" + activity.printOrder!!.orderId))
            assertEquals("letter", order.getString("size"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun printFromTheEditorRunsThePrintChecksAndReachesDelivery() {
        val server = JobSupport.startRecordingBackend()
        try {
            val base = JobSupport.baseUrl(server)
            val me = JobSupport.signIn(base, "pe-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
            val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"name":"Card","width":148,"height":210,"unit":"mm"}"""))
            val app = RuntimeEnvironment.getApplication()
            RedirectTarget.OPEN_EDITOR.go(app, design.getString("encoded_id"), project = toProject(design))
            val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
            JobSupport.waitFor(1000) { editor.isEditorLoaded }

            // Print saves the page (the page answers "editor.page.saved"), then the options step makes an order of the design's size
            editor.findViewById<View>(R.id.bPrintP).performClick()
            editorEvent("editor.page.saved")
            val options = Robolectric.buildActivity(OrderPrintActivity::class.java, JobSupport.nextStarted(editor)).setup().get()
            assertTrue(server.requests.toString(), JobSupport.waitFor { options.findViewById<TextView>(R.id.etPaperSize).text.toString() == "a5" })
            assertEquals("10 copies", options.findViewById<TextView>(R.id.etCopies).text.toString())

            // Next takes the order back to the editor, which runs the print checks step by step
            options.findViewById<View>(R.id.bNext).performClick()
            val checks = Robolectric.buildActivity(DesignEditorActivity::class.java, JobSupport.nextStarted(options)).setup().get()
            editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
            for (step in listOf(Screen.PULL_OUT_PRINT_IMAGES, Screen.PULL_OUT_PRINT_BLEED, Screen.PULL_OUT_PRINT_PROOF)) {
                assertTrue(step.name, JobSupport.waitFor { checks.supportFragmentManager.fragments.any { (it as? ScreenFragment)?.screen == step && it.isResumed } })
                if (step != Screen.PULL_OUT_PRINT_PROOF) checks.findViewById<View>(R.id.bEditorActionSkip).performClick()
            }

            // The proof step's approval opens the delivery step with the order
            Event("cmdPrintProofApproved", base + "proof.pdf").post(0L)
            val delivery = JobSupport.nextStarted(checks)!!
            assertEquals(OrderPrintDeliveryActivity::class.java.name, delivery.component?.className)
            assertEquals(checks.printOrder!!.orderId, JSONObject(delivery.getStringExtra("argPrintOrder")!!).getString("id"))
        } finally {
            server.stop()
        }
    }

    /** What the web editor's script hands to the `Android` bridge. */
    private fun editorEvent(event: String, params: JSONObject = JSONObject()) =
        EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", event).put("params", params).toString())
}
