/*
 * Each test signs a new user in against its own backend, opens one account setup dialog over
 * SettingsActivity, types into its fields and taps the positive button, then reads the user's
 * details back from the backend. open waits until the dialog for the requested screen has its
 * view, submit fills and confirms it, and details turns the backend's answer into a
 * type-to-content map for the assertions.
 */
package com.dorderio.app.jobs

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.setup.AccountSetupDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.certificates.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The placeholder setup dialogs: company and contact details entered there are stored on the account. */
@RunWith(RobolectricTestRunner::class)
class PlaceholderSetupJobTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own backend here, and
     * tearDown stops it.
     */
    private val server = JobSupport.startBackend()
    @After fun tearDown() { server.stop(); JobSupport.resetPicasso() }

    private fun open(screen: DialogScreen): DialogScreenFragment {
        val host = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        host.showDialog(screen)
        var dialog: DialogScreenFragment? = null
        // The dialog is shown after the activity is set up, so its fragment is polled for, and the
        // test fails if it never shows up.
        assertTrue(JobSupport.waitFor {
            // Only a fragment for the requested screen whose view exists qualifies, because submit
            // calls requireView on it.
            dialog = host.supportFragmentManager.fragments.filterIsInstance<DialogScreenFragment>()
                .firstOrNull { (it as? AccountSetupDialog)?.dialogScreen == screen && it.view != null }
            dialog != null
        })
        return dialog!!
    }

    private fun details(me: JSONObject): Map<String, String> {
        val details = JSONObject(JobSupport.call(server, me, "GET", "business/users/me")).getJSONArray("details")
        // Each entry of the details array becomes type to content; if two entries share a type,
        // associate keeps the later one.
        return (0 until details.length()).associate { details.getJSONObject(it).getString("type") to details.getJSONObject(it).getString("content") }
    }

    /** A new user fills [fields] in the [screen] dialog and taps its positive button. */
    private fun submit(screen: DialogScreen, vararg fields: Pair<Int, String>): JSONObject {
        // nanoTime makes each address unique, so every call signs in a user with no stored
        // details.
        val me = JobSupport.signIn(server.url(), "c-${System.nanoTime()}@example.com", JobSupport.SignInStore.PREFS, "Ann")
        val dialog = open(screen)
        for ((id, text) in fields) dialog.requireView().findViewById<EditText>(id).setText(text)
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return me
    }

    @Test
    fun companyNameAndTaglinesAreStored() {
        val me = submit(DialogScreen.SETUP_PLACEHOLDERS_COMPANY,
            R.id.etCompanyName to "Acme Bakery", R.id.etShortTagline to "Fresh daily", R.id.etLongTagline to "Bread baked every morning")

        // The first field is polled until it reaches the backend, and only then are the other
        // fields read once.
        assertTrue(JobSupport.waitFor { details(me)["company_name"] == "Acme Bakery" })
        assertEquals("Fresh daily" to "Bread baked every morning", details(me).let { it["slogan_short"] to it["slogan_long"] })
    }

    @Test
    fun contactDetailsAreStored() {
        val me = submit(DialogScreen.SETUP_PLACEHOLDERS_CONTACT,
            R.id.etWebsiteUrl to "acme.example", R.id.etPhoneNumber to "044 20 7946 0000", R.id.etAddressLine1 to "1 Mill Lane")

        assertTrue(JobSupport.waitFor { details(me)["company_website"] == "acme.example" })
        // The number is typed as "044 20 7946 0000" and expected back as "+44 20 7946 0000".
        assertEquals("+44 20 7946 0000" to "1 Mill Lane", details(me).let { it["company_phone_number"] to it["address_line_1"] })
    }
}
