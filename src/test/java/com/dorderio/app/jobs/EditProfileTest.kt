/*
 * Signs a user in with the first name Tess stored in prefs, then opens the profile screen against
 * a fresh backend, changes the first name and reads the account back from the server. The server
 * sits in a lateinit field so that tearDown can stop it after the test.
 */
package com.dorderio.app.jobs

import android.widget.EditText
import com.dorderio.app.activity.main.EditProfileActivity
import com.dorderio.certificates.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/** The profile screen shows the account's name from the server and saves an edited name back to it. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private lateinit var server: BackendServer
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    @Test
    fun editedFirstNameIsSavedOnTheServer() {
        server = JobSupport.startBackend()
        // The fourth argument is the first name the form is expected to show.
        val me = JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val firstName = activity.findViewById<EditText>(R.id.etFirstName)
        // The field fills from the server after the activity is set up, hence the poll.
        assertTrue(JobSupport.waitFor { firstName.text.toString() == "Tess" })

        firstName.setText("Tessa")
        activity.onBackPressed()   // back saves the form
        // The activity finishes only after back has saved the form.
        val done = JobSupport.waitFor { activity.isFinishing }
        assertTrue(done)
        // The saved name appears both as the nickname and as a content entry in details.
        val account = JSONObject(JobSupport.call(server, me, "GET", "business/users/me"))
        assertEquals("Tessa", account.getString("nickname"))
        assertTrue(account.getJSONArray("details").toString().contains("\"content\":\"Tessa\""))
    }
}
