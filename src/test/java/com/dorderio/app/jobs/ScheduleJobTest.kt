package com.dorderio.app.jobs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.widget.AHBottomNavigation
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
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Job 26: schedule social posts (SCHEDULE tab → Schedule → the project picker of the schedule flow → the composer). */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobTest {
    @Test
    fun scheduleTabListsTheWorkspacePostsAndScheduleButtonOffersItsProjects() {
        val server = JobSupport.startBackend()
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
                .put("schedule_times", JSONArray().put("2030-01-02 10:00:00")).toString())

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
            composer.supportFragmentManager.fragments.single { it is ScheduledTimes }.requireView().findViewById<View>(R.id.bAdd).performClick()
            assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog })
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog })
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(12, 0) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(JobSupport.waitFor { composer.scheduleTimes.isNotEmpty() })
            assertEquals(listOf(day.get(Calendar.DAY_OF_YEAR) to 12), composer.scheduleTimes.map { it.get(Calendar.DAY_OF_YEAR) to it.get(Calendar.HOUR_OF_DAY) })
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
