/*
 * Launches LandingActivity through Robolectric's full lifecycle setup and checks that it stays
 * open and shows the email field, so the app starts on sign-in.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.certificates.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    @Test
    fun startsOnTheSignInForm() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        // A missing etEmail view fails here too.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.etEmail).visibility)
    }
}
