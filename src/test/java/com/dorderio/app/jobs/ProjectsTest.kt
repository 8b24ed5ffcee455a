package com.dorderio.app.jobs

import android.content.Intent
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 15: the PROJECTS tab (Screen.USER_PROJECTS) lists the user's designs from the backend. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun projectsTabListsTheUsersDesign() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T2 flyer")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString())
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)
            .putExtra("extra_screen", Screen.USER_PROJECTS.ordinal)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()

        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("GET /brand/companies/1/designs-folders/root/resources") } })
        val projects = activity.supportFragmentManager.fragments.first { it is com.dorderio.app.fragments.UserProjects } as com.dorderio.app.fragments.UserProjects
        assertTrue(projects.items.toString(), JobSupport.waitFor { projects.items.any { (it as? com.dorderio.app.model.Project)?.title == "T2 flyer" } })
        server.stop()
    }
}
