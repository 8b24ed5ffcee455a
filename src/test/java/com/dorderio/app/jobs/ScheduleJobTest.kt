package com.dorderio.app.jobs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.EditText
import app.callbacks.OAuth2Fragment
import com.dorderio.app.BottomTab
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.activity.main.SocialTargetPickerActivity
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.app.widget.NetworkPicker
import com.dorderio.app.widget.ScheduledTimes
import com.dorderio.certificates.R
import com.dorderio.core.activity.SearchContainerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** Schedule social posts (SCHEDULE tab → Schedule → the project picker of the schedule flow → the composer → networks and times). */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobTest {
    @Test
    fun scheduleTabListsTheWorkspacePostsAndScheduleButtonOffersItsProjects() {
        val server = JobSupport.startBackend(freshConfig = true) // the config that the sign-in screens load before the main screen (SignIn.fetchConfigAndProceed)
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val companyId = JobSupport.enterWorkspace(server.url(), me)
            val design = JSONObject(JobSupport.call(server, me, "POST", "brand/companies/$companyId/designs", JSONObject().put("name", "Launch")
                .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
            // A post scheduled from another device, with the text in its additional data
            JobSupport.call(server, me, "POST", "schedulepost", JSONObject().put("project_id", design.getString("encoded_id"))
                .put("design_id", design.getJSONArray("pages").getJSONObject(0).getLong("id"))
                .put("targets", JSONArray().put(JSONObject().put("social_network_type", "facebook").put("social_network_id", "42")
                    .put("additional_data", JSONObject().put("text", "Launch day"))))
                .put("schedule_times", JSONArray().put("2020-01-02 10:00:00").put("2030-01-02 10:00:00").put("2030-01-03 10:00:00")).toString())

            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.SCHEDULE.displayIndex)!!.performClick()
            assertTrue(JobSupport.waitFor { Cache.scheduledPostResults?.isNotEmpty() == true })
            assertEquals(listOf("Launch day"), Cache.scheduledPostResults!!.map { it.text })

            main.findViewById<View>(R.id.bSchedule).performClick()
            val next = JobSupport.nextStarted(main)
            assertEquals(SearchContainerActivity::class.java.name, next?.component?.className)
            val picker = Robolectric.buildActivity(SearchContainerActivity::class.java, next).setup().get()
            var projects: UserProjects? = null
            assertTrue(JobSupport.waitFor { projects = picker.supportFragmentManager.fragments.filterIsInstance<UserProjects>().firstOrNull(); projects?.items?.isNotEmpty() == true })
            assertTrue(projects!!.scheduleFlow)
            assertEquals("Launch", (projects!!.items.single() as Project).title)

            // Picking the one-page project opens the composer, which lists its add row and the times below
            projects!!.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            projects!!.recyclerView.findViewHolderForAdapterPosition(projects!!.headerCount)!!.itemView.performClick()
            val composeIntent = JobSupport.nextStarted(picker)
            assertEquals(SchedulePostActivity::class.java.name, composeIntent?.component?.className)
            val composer = Robolectric.buildActivity(SchedulePostActivity::class.java, composeIntent).setup().get()
            assertTrue(JobSupport.waitFor { composer.supportFragmentManager.fragments.any { it is ScheduledTimes } })
            assertFalse(composer.isFinishing)
            assertEquals(App.THIS, composer.items.single().network)

            // A time picked under "add" reaches the times list, which reports it to the composer
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
            addTime(composer, day, 12)
            assertEquals(listOf(day.get(Calendar.DAY_OF_YEAR) to 12), composer.scheduleTimes.map { it.get(Calendar.DAY_OF_YEAR) to it.get(Calendar.HOUR_OF_DAY) })

            // With no text and no network the post is refused
            composer.findViewById<View>(R.id.bSubmit).performClick()
            assertTrue(JobSupport.waitFor { composer.findViewById<EditText>(R.id.etText).error != null })
            assertFalse(composer.isFinishing)

            // The add row opens the accounts picker, which offers the networks; each sign-in adds the account that the backend gives
            composer.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val accountsIntent = JobSupport.nextStarted(composer)!!
            val accounts = Robolectric.buildActivity(SocialTargetPickerActivity::class.java, accountsIntent).setup().get()
            val networks = accounts.supportFragmentManager.fragments.filterIsInstance<NetworkPicker>().single()
            assertEquals(listOf(App.FACEBOOK, App.INSTAGRAM, App.TWITTER, App.PINTEREST, App.LINKEDIN), networks.items)
            // Twitter signs in too but is unticked: ClickHandler signs Twitter targets in again before posting, which startAuth never does
            signIn(accounts, networks, App.TWITTER)
            accounts.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            signIn(accounts, networks, App.LINKEDIN)
            signIn(accounts, networks, App.PINTEREST)
            assertEquals(listOf(App.TWITTER, App.LINKEDIN, App.PINTEREST), accounts.items.map { it.network }) // the tapped row stays, unticked
            // Back: the screen finishes with the picked targets (Robolectric's back of API 35 skips finish())
            accounts.finish()
            shadowOf(composer).receiveResult(accountsIntent, shadowOf(accounts).resultCode, shadowOf(accounts).resultIntent)
            assertEquals(listOf(App.LINKEDIN, App.PINTEREST, App.THIS), composer.items.map { it.network })
            assertTrue(composer.targets.all { it.accountId.isNotEmpty() && it.name == me.getString("nickname") && it.expiresAt > day.timeInMillis })

            // Text and a second time: the post reaches the stand-in for both networks at both times, and the SCHEDULE tab lists it
            composer.findViewById<EditText>(R.id.etText).setText("Spring sale")
            val later = (day.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
            addTime(composer, later, 9)
            // Moving the first time to an hour before the second is refused, and the list keeps the first as it was
            val list = composer.supportFragmentManager.fragments.single { it is ScheduledTimes } as ScheduledTimes
            pickTime(list.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(list.toAdapterPosition(0))!!.itemView, later, 8)
            assertEquals(listOf(day.get(Calendar.DAY_OF_YEAR) to 12, later.get(Calendar.DAY_OF_YEAR) to 9), list.items.map { it.get(Calendar.DAY_OF_YEAR) to it.get(Calendar.HOUR_OF_DAY) })
            composer.findViewById<View>(R.id.bSubmit).performClick()
            assertTrue(JobSupport.waitFor { composer.isFinishing })
            val schedule = main.supportFragmentManager.fragments.filterIsInstance<Schedule>().single()
            assertTrue(JobSupport.waitFor { schedule.items.any { it.text == "Spring sale" } })
            val posted = schedule.items.filter { it.text == "Spring sale" }
            assertEquals(setOf(App.LINKEDIN, App.PINTEREST), posted.flatMap { it.targets }.map { it.network }.toSet())
            assertEquals(setOf(day.get(Calendar.DAY_OF_YEAR) to 12, later.get(Calendar.DAY_OF_YEAR) to 9),
                posted.flatMap { it.times }.map { Calendar.getInstance().apply { time = it } }.map { it.get(Calendar.DAY_OF_YEAR) to it.get(Calendar.HOUR_OF_DAY) }.toSet())

            // Editing the earlier post from its upcoming row: its past time is not listed, and deleting the first listed time drops that one
            val row = schedule.toAdapterPosition(schedule.items.indexOfFirst { it.text == "Launch day" && !it.isOverdue })
            schedule.recyclerView.apply { scrollToPosition(row); measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            var editIntent: android.content.Intent? = null
            assertTrue(JobSupport.waitFor { editIntent = shadowOf(main).nextStartedActivity; editIntent?.component?.className == SchedulePostActivity::class.java.name })
            val editor = Robolectric.buildActivity(SchedulePostActivity::class.java, editIntent).setup().get()
            var times: ScheduledTimes? = null
            assertTrue(JobSupport.waitFor { times = editor.supportFragmentManager.fragments.filterIsInstance<ScheduledTimes>().firstOrNull(); times?.items?.size == 2 })
            times!!.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
                .findViewHolderForAdapterPosition(times!!.toAdapterPosition(0))!!.itemView.findViewById<View>(R.id.bDelete).performClick()
            assertEquals(listOf(2020 to 2, 2030 to 3), editor.scheduleTimes.map { it.get(Calendar.YEAR) to it.get(Calendar.DAY_OF_YEAR) })

            // Editing "Spring sale" by deleting its first time, its text left as it was: the delete is the whole change, and the editor closes
            val saleRow = schedule.toAdapterPosition(schedule.items.indexOfFirst { it.text == "Spring sale" })
            schedule.recyclerView.apply { scrollToPosition(saleRow); measure(1080, 1920); layout(0, 0, 1080, 1920) }.findViewHolderForAdapterPosition(saleRow)!!.itemView.performClick()
            assertTrue(JobSupport.waitFor { editIntent = shadowOf(main).nextStartedActivity; editIntent?.component?.className == SchedulePostActivity::class.java.name })
            val saleEditor = Robolectric.buildActivity(SchedulePostActivity::class.java, editIntent).setup().get()
            assertTrue(JobSupport.waitFor { times = saleEditor.supportFragmentManager.fragments.filterIsInstance<ScheduledTimes>().firstOrNull(); times?.items?.size == 2 })
            times!!.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
                .findViewHolderForAdapterPosition(times!!.toAdapterPosition(0))!!.itemView.findViewById<View>(R.id.bDelete).performClick()
            saleEditor.findViewById<View>(R.id.bSubmit).performClick()
            assertTrue(JobSupport.waitFor { saleEditor.isFinishing })
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    /** A day and hour picked under the times list's "add". */
    private fun addTime(composer: SchedulePostActivity, day: Calendar, hour: Int) {
        val count = composer.scheduleTimes.size
        pickTime(composer.supportFragmentManager.fragments.single { it is ScheduledTimes }.requireView().findViewById(R.id.bAdd), day, hour)
        assertTrue(JobSupport.waitFor { composer.scheduleTimes.size > count })
    }

    /** A day and hour picked in the pickers that a tap on [v] opens. */
    private fun pickTime(v: View, day: Calendar, hour: Int) {
        v.performClick()
        assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog })
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog })
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Taps [app]'s row and its sign-in button. The network's own page is an outside host: its redirect back to
     * the app's redirect_uri (for Twitter, the server's page that the web view opened) with a code and the
     * state is played to the web view as a device's browser does, asking the app's client first.
     */
    private fun signIn(picker: SocialTargetPickerActivity, networks: NetworkPicker, app: App) {
        networks.recyclerView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            .findViewHolderForAdapterPosition(networks.toAdapterPosition(networks.items.indexOf(app)))!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bLogin).performClick()
        var oauth: OAuth2Fragment? = null
        assertTrue(JobSupport.waitFor { oauth = picker.supportFragmentManager.fragments.filterIsInstance<OAuth2Fragment>().firstOrNull(); oauth?.view != null })
        val web = oauth!!.webView
        val page = Uri.parse(shadowOf(web).lastLoadedUrl)
        val back = Uri.parse((page.getQueryParameter("redirect_uri") ?: page.buildUpon().clearQuery().toString()) + "?code=c${app.ordinal}&state=${page.getQueryParameter("state")}")
        val redirect = object : WebResourceRequest {
            override fun getUrl() = back
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (!web.webViewClient.shouldOverrideUrlLoading(web, redirect)) web.webViewClient.onPageFinished(web, back.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(JobSupport.waitFor { picker.items.any { it.network == app } })
    }
}
