package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.model.Cache
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 26: schedule social posts (SCHEDULE tab → Schedule → SchedulePostActivity). */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobTest {
    @Test
    fun scheduleTabLoadsPostsFromServerAndScheduleButtonOpensComposer() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val activity = Robolectric.buildActivity(ContainerActivity::class.java,
                Screen.SCHEDULE.createIntent().setClass(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)).setup().get()
            // schedulepost/getposts answered (the new account has no posts)
            assertTrue(JobSupport.waitFor { Cache.scheduledPostResults != null })
            assertEquals(0, Cache.scheduledPostResults!!.size)

            activity.findViewById<View>(R.id.bSchedule).performClick()
            var next: Intent? = null
            JobSupport.waitFor(2000) { next = shadowOf(activity).nextStartedActivity; next != null }
            assertEquals(SchedulePostActivity::class.java.name, next?.component?.className)
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
