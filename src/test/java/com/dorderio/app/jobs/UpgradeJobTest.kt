/*
 * Follows an unpaid user through each way into the paid upgrade flow and checks that buying never
 * makes the user pro. The carousel path runs from a carousel page through its upgrade button to
 * UpgradeActivity. The link path opens an offer from an app-scheme URL, and a notification payload
 * opens the scrollable offer. Every buy button must end in the same unavailable-sign-in alert,
 * after which isUserPro stays false. Each test stops its server in finally, so a failed assertion
 * does not leave it running.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.TextView
import app.callbacks.UpgradeCarouselFragment
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.ScrollableUpgradeOfferActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.UpgradeOfferActivity
import com.dorderio.app.utilities.isUserPro
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Upgrade (the projects' upgrade carousel → UpgradeActivity → a plan; a campaign's link or push → its offer) for an unpaid user. */
@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun carouselOpensUpgradeScreenWhosePlanLeavesUserUnpaid() {
        val server = JobSupport.startBackend(freshConfig = true)
        try {
            JobSupport.signIn(server.url(), "d-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            // ContainerActivity hosts the carousel screen; setClass changes the component of the
            // screen's own intent while keeping its extras.
            val activity = Robolectric.buildActivity(ContainerActivity::class.java,
                Screen.UPGRADE_CAROUSEL.createIntent().setClass(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)).setup().get()
            val carousel = activity.supportFragmentManager.fragments.filterIsInstance<UpgradeCarouselFragment>().single()
            // The upgrade button is taken from page 1, and the wait that follows lets the page
            // change settle before the tap.
            carousel.selectPage(1)
            JobSupport.waitFor(1000) { false }
            carousel.requireView().findViewById<View>(R.id.bUpgrade).performClick()
            val started = JobSupport.nextStarted(activity)
            assertEquals(UpgradeActivity::class.java.name, started?.component?.className)

            // Opened from inside the app the screen is not the task root: the in-app plans, not the trial prompt.
            // Play Billing has no products, so the plans show the default prices.
            val controller = Robolectric.buildActivity(UpgradeActivity::class.java, started)
            // The flag is set on the controller before setup, so it is already false when the
            // activity's lifecycle starts.
            shadowOf(controller.get()).setIsTaskRoot(false)
            val upgrade = controller.setup().get()
            JobSupport.waitFor(1000) { false }
            assertEquals("Then \$4.95 per month billed annually", upgrade.findViewById<TextView>(R.id.tvBilledAnnually).text.toString())

            // The annual plan: the server check finds no plan, Google Play cannot sell it, the user stays unpaid
            assertEquals(upgrade.getString(R.string.google_sign_in_unavailable_description), JobSupport.tapForAlert(upgrade, R.id.bUpgradeAnnually))
            assertFalse(isUserPro())
        } finally {
            server.stop()
        }
    }

    @Test
    fun discountLinkAndPushOpenOffersWhoseBuyButtonsLeaveUserUnpaid() {
        val server = JobSupport.startBackend(freshConfig = true)
        try {
            JobSupport.signIn(server.url(), "o-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            // The link of an email campaign, in the app's own scheme
            val app = RuntimeEnvironment.getApplication()
            // The URL is built from the app's own scheme resource, so it matches the scheme the
            // app registers; the path and the flow parameter select the discount offer.
            val started = JobSupport.openLink(app.getString(R.string.app_scheme) + "://app/upgrade/xspring_sale?flow=discount")
            assertEquals(UpgradeOfferActivity::class.java.name, started?.component?.className)

            // The offer's buy button takes the default discount product; Google Play cannot sell it, the user stays unpaid
            buyOnOffer(Robolectric.buildActivity(UpgradeOfferActivity::class.java, started).setup().get())

            // The scrollable offer, as the push of a scrollable discount campaign opens it: the same
            Dorderio.handleNotificationOpened(app, JSONObject().put("go", "upgrade").put("flow", "discount_scrollable"))
            // The application started this activity, so the intent is read from the application's
            // shadow, not from an activity's.
            val scrollable = shadowOf(app).nextStartedActivity
            assertEquals(ScrollableUpgradeOfferActivity::class.java.name, scrollable?.component?.className)
            buyOnOffer(Robolectric.buildActivity(ScrollableUpgradeOfferActivity::class.java, scrollable).setup().get())
        } finally {
            server.stop()
        }
    }

    /**
     * Shared by both offer screens: tapping the buy button must show the unavailable alert and
     * leave the user unpaid.
     */
    private fun buyOnOffer(offer: android.app.Activity) {
        assertEquals(offer.getString(R.string.google_sign_in_unavailable_description), JobSupport.tapForAlert(offer, R.id.bUpgrade))
        assertFalse(isUserPro())
    }
}
