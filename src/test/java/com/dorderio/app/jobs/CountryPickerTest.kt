/*
 * Robolectric test that starts a local backend, builds the registration screen, fires the password
 * field's Done action and checks that exactly one CountryPicker fragment appears whose first
 * RecyclerView lists more than 200 rows. The backend is stopped in finally even when an assertion
 * fails.
 */
package com.dorderio.app.jobs

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.widget.CountryPicker
import com.dorderio.certificates.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** On the registration form, the password's IME action opens the country picker with the bundled countries. */
@RunWith(RobolectricTestRunner::class)
class CountryPickerTest {
    @Test
    fun passwordImeActionOpensTheCountryList() {
        val server = JobSupport.startBackend()
        try {
            val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
            activity.findViewById<EditText>(R.id.etPassword).onEditorAction(EditorInfo.IME_ACTION_DONE)
            // The condition is always false, so this waits out the full 1000 timeout and gives the
            // picker time to be attached.
            JobSupport.waitFor(1000) { false }
            // single() throws unless exactly one CountryPicker is attached, so a missing or
            // doubled picker fails here.
            val picker = activity.supportFragmentManager.fragments.filterIsInstance<CountryPicker>().single()
            val list = JobSupport.firstRecycler(picker.requireView())
            // A missing list or adapter counts as zero items and fails the check.
            assertTrue((list?.adapter?.itemCount ?: 0) > 200)
        } finally {
            server.stop()
        }
    }
}
