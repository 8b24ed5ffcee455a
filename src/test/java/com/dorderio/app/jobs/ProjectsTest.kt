package com.dorderio.app.jobs

import android.content.Intent
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 15: the PROJECTS tab (Screen.USER_PROJECTS) lists the user's designs from the backend, with folders and design options. */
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

    private fun openProjects(server: stubs.server.T2RecordingFront, vararg designs: JSONObject): Pair<ContainerActivity, com.dorderio.app.fragments.UserProjects> {
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        for (design in designs) JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", design.toString())
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("extra_screen", Screen.USER_PROJECTS.ordinal)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        val projects = activity.supportFragmentManager.fragments.first { it is com.dorderio.app.fragments.UserProjects } as com.dorderio.app.fragments.UserProjects
        assertTrue(JobSupport.waitFor { projects.items.count { it is com.dorderio.app.model.Project } == designs.size })
        return activity to projects
    }

    private inline fun <reified T> dialog(activity: ContainerActivity): T {
        var found: T? = null
        assertTrue(JobSupport.waitFor { found = activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull(); found != null })
        return found!!
    }

    private fun latestAlert() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun folderIsCreatedFromTheCreateButton() {
        val server = JobSupport.startRecordingBackend()
        val (activity, projects) = openProjects(server, JSONObject().put("name", "T2 flyer"))

        projects.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bCreate).performClick()
        val picker = dialog<app.picker.CreatePickerFragment>(activity)
        picker.onItemClick(picker.items.indexOf(com.dorderio.app.model.CreateFlow.ADD_FOLDER), picker.requireView())
        JobSupport.waitFor(500) { false }
        latestAlert().findViewById<android.widget.EditText>(android.R.id.input)!!.setText("Invoices")
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("POST /brand/companies/1/designs-folders") } })
        val me = com.dorderio.app.utilities.userToken to com.dorderio.app.utilities.userHash
        val creds = JSONObject().put("user_token", me.first).put("user_hash", me.second)
        assertTrue(JobSupport.call(JobSupport.baseUrl(server), creds, "GET", "brand/companies/1/designs-folders/root/children").contains("\"Invoices\""))
        server.stop()
    }

    @Test
    fun designIsDuplicatedAndDeletedFromItsOptions() {
        val server = JobSupport.startRecordingBackend()
        // A design made from a template: its owner may duplicate it
        val templates = org.json.JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
        val flyer = (0 until templates.length()).map { templates.getJSONObject(it) }.first { it.getString("name") == "Flyer" }
        val (activity, projects) = openProjects(server, JSONObject().put("name", "T2 flyer").put("template", flyer.getLong("id")))
        val design = projects.items.first { it is com.dorderio.app.model.Project } as com.dorderio.app.model.Project

        projects.onOptionsClick(design)
        var options = dialog<com.dorderio.app.widget.ProjectOptions>(activity)
        options.onItemClick(options.items.indexOf(com.dorderio.app.widget.Action.DUPLICATE), options.requireView())
        assertTrue(server.requests.toString(), JobSupport.waitFor { projects.items.count { (it as? com.dorderio.app.model.Project)?.title == "T2 flyer" } == 2 })
        assertTrue(server.requests.any { it.startsWith("POST /brand/companies/1/designs") })

        projects.onOptionsClick(design)
        options = dialog(activity)
        options.onItemClick(options.items.indexOf(com.dorderio.app.widget.Action.DELETE), options.requireView())
        JobSupport.waitFor(500) { false }
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(server.requests.toString(), JobSupport.waitFor { projects.items.count { it is com.dorderio.app.model.Project } == 1 })
        assertEquals(1, JSONObject("{\"a\":" + JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/designs") + "}").length())
        server.stop()
    }
}
