/*
 * Signs a workspace member in through single sign-on. An owner is registered and a company with
 * domain acme is created over the API. The landing screen's SSO dialog is then given the workspace
 * name and opens a container screen whose web view loads the backend's sso page. The test plays
 * the browser's part with HttpURLConnection and hands the redirect to the web view client. It
 * listens on the EventBus for the logged-in event, then checks what the landing screen starts and
 * stores.
 */
package com.dorderio.app.jobs

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import app.util.Prefs
import com.dorderio.app.model.Event
import de.greenrobot.event.EventBus
import com.dorderio.app.LandingActivity
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import tools.hashPassword
import java.net.HttpURLConnection
import java.net.URL

/** Log in through the company's single sign-on page. */
@RunWith(RobolectricTestRunner::class)
class SsoSignInJobTest {
    /**
     * Built per test instance, so each test method gets its own backend, which stop() shuts down.
     */
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() { server.stop(); JobSupport.resetPicasso() }

    /** What the browser does on the workspace's log-in page: posts the form, keeps the cookies, follows the redirect. */
    private fun submitSsoForm(webView: WebView, url: String, email: String, password: String) {
        val c = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302, its Location and its cookies can be read and
        // passed on by hand.
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("email=$email&password=$password".toByteArray()) }
        assertEquals(302, c.responseCode)
        val location = c.getHeaderField("Location")
        // Cookies from every Set-Cookie header, matched without regard to case, are stored under
        // the redirect URL, as a browser would keep them.
        c.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { CookieManager.getInstance().setCookie(location, it) }
        // Reporting the Location as a finished page is how the web view client learns of the
        // redirect.
        shadowOf(webView).webViewClient.onPageFinished(webView, location)
    }

    private fun firstWebView(v: View): WebView? {
        if (v is WebView) return v
        // Depth-first search in child order; returns the first web view found, or null when there
        // is none.
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) firstWebView(v.getChildAt(i))?.let { return it }
        return null
    }

    class SsoEvents {
        var event: Event? = null
        /**
         * Keeps only the latest cmdSsoLoggedIn event and ignores other commands on the bus.
         */
        fun onEvent(e: Event) { if (e.command == "cmdSsoLoggedIn") event = e }
    }

    @Test
    fun ssoPageSignsTheMemberIn() {
        val owner = JobSupport.register(server, "ann@acme.example", hashPassword("Secret123")!!)
        JobSupport.call(server, owner, "POST", "brand/companies", JSONObject().put("name", "Acme").put("domain", "acme").toString())

        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.bSsoLogIn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etWorkspaceUrl).setText("acme")
        dialog.findViewById<View>(R.id.bLogInViaSso).performClick()

        val intent = JobSupport.nextStarted(landing)!!
        val container = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        val webView = firstWebView(container.window.decorView)!!
        val page = shadowOf(webView).lastLoadedUrl
        // The workspace name typed in the dialog becomes the last segment of the SSO path.
        assertEquals(server.overrideUrl() + "sso/acme", page)

        // What LandingActivity.onEventMainThread takes the session from
        val posted = SsoEvents().also { EventBus.getDefault().register(it) }
        submitSsoForm(webView, page, "ann@acme.example", "Secret123")

        assertTrue(container.isFinishing)
        // The event carries the token in text, the hash in secondaryText and the workspace name in
        // obj.
        assertEquals(listOf(owner.getString("user_token"), owner.getString("user_hash"), "acme"),
            posted.event?.let { listOf(it.text, it.secondaryText, it.obj) })
        EventBus.getDefault().unregister(posted)

        // The landing screen takes the session on: the account is stored as an email sign-in stores it, and the app opens
        assertEquals("com.dorderio.app.activity.UpgradeActivity", JobSupport.nextStarted(landing)?.component?.className)
        // Stored under the same user_id and user_email keys that an email sign-in uses.
        assertEquals(owner.getString("user_id"), Prefs.getPreferences(null).getString("user_id", null))
        assertEquals("ann@acme.example", Prefs.getPreferences(null).getString("user_email", null))
    }
}
