/*
 * Robolectric tests that open ViewerActivity with a template or project passed as JSON in an
 * intent extra. The data comes from a recording backend started through JobSupport. Each test
 * starts that backend, signs in and fetches or creates the data with JobSupport.call. It then
 * launches the activity through view, checks that the activity is still open and that the page
 * label reads "1 of 1", and stops the server.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.widget.TextView
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.toJsonString
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Previewing a template or a project in ViewerActivity. */
@RunWith(RobolectricTestRunner::class)
class ViewTemplateTest {
    /**
     * Runs after every test, whether it passed or failed, so Picasso state left by one activity is
     * reset before the next test.
     */
    @After fun tearDown() = JobSupport.resetPicasso()

    /**
     * Puts the JSON under the given extra key and takes the activity through Robolectric's setup
     * (create, start, resume, visible). It waits through JobSupport before returning the activity.
     */
    private fun view(extra: String, json: String): ViewerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewerActivity::class.java).putExtra(extra, json)
        val activity = Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
        JobSupport.waitFor(1000) { false }
        return activity
    }

    @Test
    fun freeTemplateIsPreviewed() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val templates = JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
        // first throws NoSuchElementException if every template is premium, so the test fails
        // here.
        val free = (0 until templates.length()).map { templates.getJSONObject(it) }.first { !it.getBoolean("is_premium") }
        val activity = view("argTemplate", free.toString())
        assertFalse(activity.isFinishing)
        assertEquals("1 of 1", activity.findViewById<TextView>(R.id.tvPage).text.toString())
        server.stop()
    }

    @Test
    fun ownProjectIsPreviewed() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        // Sends {"custom_format":{"width":1080,"height":1080,"unit":"px"}} as the signed-in user.
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        // The !! fails the test with NullPointerException if toProject gives null.
        val activity = view("argProject", toProject(design)!!.toJsonString())
        assertFalse(activity.isFinishing)
        assertEquals("1 of 1", activity.findViewById<TextView>(R.id.tvPage).text.toString())
        server.stop()
    }
}
