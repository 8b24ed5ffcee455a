package com.dorderio.app.jobs

import android.view.View
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenUserType
import com.dorderio.certificates.R
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 9: the account setup wizard; a business user type leads on to the business page. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupWizardTest {
    @Test
    fun choosingBusinessUserTypeOpensTheBusinessPage() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "h-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val activity = Robolectric.buildActivity(AccountSetupActivity::class.java).setup().get()
            JobSupport.waitFor(1000) { false }
            assertTrue(activity.currentScreen is SetupScreenUserType)
            activity.currentScreen!!.requireView().findViewById<MaterialButtonToggleGroup>(R.id.rgUserType).check(R.id.rbBusiness)
            JobSupport.waitFor(500) { activity.findViewById<View>(R.id.bNext).isEnabled }
            activity.findViewById<View>(R.id.bNext).performClick()
            assertTrue(JobSupport.waitFor { activity.currentScreen is SetupScreenBusiness })
        } finally {
            server.stop()
        }
    }
}
