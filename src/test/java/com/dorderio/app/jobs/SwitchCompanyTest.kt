/*
 * Checks that opening the reopen activity with a company id extra makes that company active. A
 * company is first created on the backend and the app's company list is loaded into the cache, so
 * the activity has something to switch to. The test then expects the active id to change from 1 to
 * the new company and the activity to finish.
 */
package com.dorderio.app.jobs

import android.content.Intent
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.fetchThenProcessCompaniesThenDo
import com.dorderio.app.utilities.processCompanies
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer

/** Reopening the app for one of the user's companies (shortcut / push "argCompanyId") makes it the active workspace. */
@RunWith(RobolectricTestRunner::class)
class SwitchCompanyTest {
    /**
     * Assigned in the test body and stopped in tearDown.
     */
    private lateinit var server: BackendServer
    // Cache keeps the companies in statics; a new process would start without them
    @After fun tearDown() { server.stop(); Cache.clearCaches(false); JobSupport.resetPicasso() }

    @Test
    fun reopenWithCompanyIdSwitchesToThatCompany() {
        server = JobSupport.startBackend()
        val me = JobSupport.signIn(server.url(), "t4user@example.com", JobSupport.SignInStore.PREFS, "Tess")
        val company = JSONObject(JobSupport.call(server, me, "POST", "brand/companies", """{"name":"Tess Studio"}"""))
        // The backend returns the id as a long, and it is narrowed to Int to match the cached ids
        // and the intent extra.
        val companyId = company.getLong("id").toInt()

        // The app loads the user's companies as after sign-in
        var loaded = false
        // The fetch completes asynchronously; the flag lets the test wait until processCompanies
        // has filled the cache.
        RuntimeEnvironment.getApplication().fetchThenProcessCompaniesThenDo { array, _, _ -> processCompanies(array, false); loaded = true }
        assertTrue(JobSupport.waitFor { loaded })
        assertTrue(Cache.getCompanies()!!.any { it.id == companyId })
        // Before the reopen the active company is still id 1, so the later wait proves a real
        // switch took place.
        assertEquals(1, activeCompanyId)

        val intent = Intent(RuntimeEnvironment.getApplication(), AppReopenActivity::class.java).putExtra("argCompanyId", companyId)
        val activity = Robolectric.buildActivity(AppReopenActivity::class.java, intent).setup().get()
        assertTrue(JobSupport.waitFor { activeCompanyId == companyId })
        assertTrue(JobSupport.waitFor { activity.isFinishing })
    }
}
