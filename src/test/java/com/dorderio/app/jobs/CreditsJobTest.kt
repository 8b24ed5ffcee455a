/*
 * Robolectric tests of the credits screens against a local backend, with Picasso reset after each
 * test. The first builds AvailableCreditActivity from an intent that carries the backend's first
 * format and first template as JSON. It refreshes the credits, waits for the funding request, and
 * checks that a zero balance hides bCredit while bBuyCredit opens CreditPacksActivity. The second
 * opens the credits deep link, built from the app_scheme string, and checks the pack labels, the
 * buy button's price and that a purchase attempt ends in an alert.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.utilities.isCreditPurchased
import com.dorderio.app.utilities.updateCredits
import com.dorderio.certificates.R
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Credits (AvailableCreditActivity with the balance from affiliation/funding, or the credits link → credit packs); nothing is bought. */
@RunWith(RobolectricTestRunner::class)
class CreditsJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun balanceFromBackendIsShownAndBuyingOpensCreditPacks() {
        // Each test starts its own server and stops it in finally, so a failed assertion still
        // frees it.
        val server = JobSupport.startRecordingBackend()
        try {
            val base = JobSupport.baseUrl(server)
            JobSupport.signIn(base, "d-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            // The app-wide config is replaced with the backend's default config before any screen
            // is built.
            com.dorderio.app.Dorderio.config = org.json.JSONObject(java.net.URL(base + "config/app_default.json").readText())
            // Both fetches pass null for the user and take element 0 of each array, so the backend
            // must list at least one format and one template.
            val format = JSONArray(JobSupport.call(base, null, "GET", "brand/companies/1/formats")).getJSONObject(0)
            val template = JSONArray(JobSupport.call(base, null, "GET", "brand/companies/1/formats/${format.getLong("id")}/templates")).getJSONObject(0)
            // The screen a premium template opens from the templates list (Templates.selectItem)
            val intent = Intent(RuntimeEnvironment.getApplication(), AvailableCreditActivity::class.java)
                .putExtra("argRequiredCredit", 1).putExtra("argTemplate", template.toString())
                .putExtra("argLayoutFormat", format.toString()).putExtra("item", 1)
            val activity = Robolectric.buildActivity(AvailableCreditActivity::class.java, intent).setup().get()

            activity.updateCredits()
            // Waiting on the request log proves that updateCredits reached affiliation/funding;
            // the fixed pause after it leaves time for the reply to reach the views.
            assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("GET /affiliation/funding") } })
            JobSupport.waitFor(2000) { false }
            assertEquals("You have 0 credits", activity.findViewById<TextView>(R.id.tvCredit).text.toString())
            assertEquals(View.GONE, activity.findViewById<View>(R.id.bCredit).visibility)

            activity.findViewById<View>(R.id.bBuyCredit).performClick()
            assertEquals(CreditPacksActivity::class.java.name, JobSupport.nextStarted(activity)?.component?.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun creditsLinkOpensThePacksWithTheirAmountsAndPrices() {
        val server = JobSupport.startBackend(freshConfig = true)
        try {
            JobSupport.signIn(server.url(), "c-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val started = JobSupport.openLink(RuntimeEnvironment.getApplication().getString(R.string.app_scheme) + "://app/credits")
            assertEquals(CreditPacksActivity::class.java.name, started?.component?.className)

            // The pack sizes of the config; the middle pack is chosen first
            val packs = Robolectric.buildActivity(CreditPacksActivity::class.java, started).setup().get()
            assertEquals(listOf("5 credits", "10 credits", "30 credits"),
                listOf(R.id.tvProduct1, R.id.tvProduct2, R.id.tvProduct3).map { packs.findViewById<TextView>(it).text.toString() })
            // Comparing against tvProduct2Price's own text keeps the check independent of how the
            // price is formatted.
            assertEquals("Buy for " + packs.findViewById<TextView>(R.id.tvProduct2Price).text, packs.findViewById<TextView>(R.id.bBuyCredit).text.toString())

            // Google Play cannot sell the pack: nothing is bought
            assertEquals(packs.getString(R.string.google_sign_in_unavailable_description), JobSupport.tapForAlert(packs, R.id.bBuyCredit))
            assertFalse(isCreditPurchased)
        } finally {
            server.stop()
        }
    }
}
