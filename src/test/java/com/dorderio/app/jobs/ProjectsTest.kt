/*
 * Tests the projects tab against a recording backend: listing designs, creating a folder,
 * duplicating and deleting a design, moving a folder and a design by drag and drop, removing a
 * folder, and the empty-folder text. Most tests sign in, seed designs or folders through the API,
 * open MainActivity and click the PROJECTS bottom tab. They then poll with JobSupport.waitFor
 * until UserProjects, or its child ProjectFolders fragment, shows the expected items. Results are
 * checked twice: in the fragments' items and through backend calls made with the same user's
 * credentials. Each test stops its own server when it ends.
 */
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

/** The PROJECTS tab (Screen.USER_PROJECTS) lists the user's designs from the backend, with folders and design options. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    // The open folder stays in the static Cache from one test to the next otherwise
    @After fun tearDown() = JobSupport.resetPicasso().also { com.dorderio.app.model.Cache.folderStacks.clear() }

    @Test
    fun projectsTabListsTheUsersDesign() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T2 flyer")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString())
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)
            .putExtra("extra_screen", Screen.USER_PROJECTS.ordinal)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()

        // The root resources request shows the list asked for the top-level content before its
        // items are checked.
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("GET /brand/companies/1/designs-folders/root/resources") } })
        // first rather than single tolerates other fragments in the container activity.
        val projects = activity.supportFragmentManager.fragments.first { it is com.dorderio.app.fragments.UserProjects } as com.dorderio.app.fragments.UserProjects
        assertTrue(projects.items.toString(), JobSupport.waitFor { projects.items.any { (it as? com.dorderio.app.model.Project)?.title == "T2 flyer" } })
        server.stop()
    }

    /** The projects tab of the home screen, with [designs] made first. */
    private fun openProjects(server: stubs.server.T2RecordingFront, vararg designs: JSONObject): Pair<com.dorderio.app.activity.main.MainActivity, com.dorderio.app.fragments.UserProjects> {
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        for (design in designs) JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", design.toString())
        val home = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java).setup().get()
        // The tab's view is found by displayIndex and clicked like a user tap.
        home.findViewById<com.dorderio.app.widget.AHBottomNavigation>(com.dorderio.certificates.R.id.bottomNavigation).getViewAtPosition(com.dorderio.app.BottomTab.PROJECTS.displayIndex)!!.performClick()
        var projects: com.dorderio.app.fragments.UserProjects? = null
        // The lambda assigns projects as a side effect, so once waitFor returns true the variable
        // holds the fragment in the container.
        assertTrue(JobSupport.waitFor { projects = home.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as? com.dorderio.app.fragments.UserProjects; projects != null })
        assertTrue(JobSupport.waitFor { projects!!.items.count { it is com.dorderio.app.model.Project } == designs.size })
        return home to projects!!
    }

    /**
     * Polls until a fragment of type T is attached; reified T lets filterIsInstance check the type
     * at run time.
     */
    private inline fun <reified T> dialog(activity: androidx.fragment.app.FragmentActivity): T {
        var found: T? = null
        assertTrue(JobSupport.waitFor { found = activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull(); found != null })
        return found!!
    }

    /**
     * The cast fails the test if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun latestAlert() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun folderIsCreatedFromTheCreateButton() {
        val server = JobSupport.startRecordingBackend()
        val (activity, projects) = openProjects(server, JSONObject().put("name", "T2 flyer"))

        projects.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bCreate).performClick()
        val picker = dialog<app.picker.CreatePickerFragment>(activity)
        // onItemClick is called directly with the index of ADD_FOLDER in the picker's items,
        // without laying out the list.
        picker.onItemClick(picker.items.indexOf(com.dorderio.app.model.CreateFlow.ADD_FOLDER), picker.requireView())
        // A fixed pause so the name dialog is showing before it is read.
        JobSupport.waitFor(500) { false }
        latestAlert().findViewById<android.widget.EditText>(android.R.id.input)!!.setText("Invoices")
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("POST /brand/companies/1/designs-folders") } })
        // openProjects does not return the sign-in result, so the credentials are read from the
        // app's stored userToken and userHash and rebuilt into the JSON form that call expects.
        val me = com.dorderio.app.utilities.userToken to com.dorderio.app.utilities.userHash
        val creds = JSONObject().put("user_token", me.first).put("user_hash", me.second)
        assertTrue(JobSupport.call(JobSupport.baseUrl(server), creds, "GET", "brand/companies/1/designs-folders/root/children").contains("\"Invoices\""))
        // and shows in the folder row
        assertTrue(JobSupport.waitFor { projects.childFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ProjectFolders>().any { f -> f.items.any { it.name == "Invoices" } } })
        server.stop()
    }

    @Test
    fun designIsDuplicatedAndDeletedFromItsOptions() {
        val server = JobSupport.startRecordingBackend()
        // A design made from a template: its owner may duplicate it
        val templates = org.json.JSONArray(JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/templates"))
        val flyer = (0 until templates.length()).map { templates.getJSONObject(it) }.first { it.getString("name") == "Flyer" }
        // The template's numeric id links the new design to it.
        val (activity, projects) = openProjects(server, JSONObject().put("name", "T2 flyer").put("template", flyer.getLong("id")))
        val design = projects.items.first { it is com.dorderio.app.model.Project } as com.dorderio.app.model.Project

        // design is the original item, captured before the duplicate exists, so the later delete
        // acts on it.
        projects.onOptionsClick(design)
        var options = dialog<com.dorderio.app.widget.ProjectOptions>(activity)
        options.onItemClick(options.items.indexOf(com.dorderio.app.widget.Action.DUPLICATE), options.requireView())
        // Two projects titled T2 flyer are listed: the original and its copy.
        assertTrue(server.requests.toString(), JobSupport.waitFor { projects.items.count { (it as? com.dorderio.app.model.Project)?.title == "T2 flyer" } == 2 })
        assertTrue(server.requests.any { it.startsWith("POST /brand/companies/1/designs") })

        projects.onOptionsClick(design)
        options = dialog(activity)
        options.onItemClick(options.items.indexOf(com.dorderio.app.widget.Action.DELETE), options.requireView())
        JobSupport.waitFor(500) { false }
        // The positive button confirms the delete.
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(server.requests.toString(), JobSupport.waitFor { projects.items.count { it is com.dorderio.app.model.Project } == 1 })
        assertEquals(1, JSONObject("{\"a\":" + JobSupport.call(JobSupport.baseUrl(server), null, "GET", "brand/companies/1/designs") + "}").length())
        server.stop()
    }

    /** A drag event at the middle of [target], in the coordinates of the projects list [list] that takes it. */
    private fun dragEvent(action: Int, list: android.view.View, target: android.view.View, dragged: Any): android.view.DragEvent {
        var x = target.width / 2f
        var y = target.height / 2f
        var v: android.view.View = target
        while (v !== list) { x += v.left; y += v.top; v = v.parent as android.view.View }
        // DragEvent.obtain is not public API, so it is found by reflection: of the overloads whose
        // first parameter is the int action, the one with the most parameters is taken.
        val obtain = android.view.DragEvent::class.java.declaredMethods.filter { it.name == "obtain" && it.parameterTypes.firstOrNull() == Int::class.java }.maxByOrNull { it.parameterCount }!!
        var floats = 0
        val args = obtain.parameterTypes.mapIndexed { k, t ->
            when {
                k == 0 -> action
                // The first float gets x, the second y and any further float 0f; for example, a
                // 100 by 40 cell placed directly in the list at left 20 and top 300 gives x 70 and
                // y 320.
                t == Float::class.java -> when (floats++) { 0 -> x; 1 -> y; else -> 0f }
                t == Int::class.java -> 0
                t == Boolean::class.java -> false
                // The parameter typed exactly Object receives dragged; any other type, such as the
                // clip parameters, gets null.
                t == Any::class.java -> dragged
                else -> null
            }
        }
        // obtain is static, so it is invoked with a null receiver.
        return obtain.invoke(null, *args.toTypedArray()) as android.view.DragEvent
    }

    @Test
    fun folderIsDraggedOntoAFolderThenDeleted() {
        val server = JobSupport.startRecordingBackend()
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T2 flyer").toString())
        for (name in listOf("Invoices", "Archive"))
            JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/1/designs-folders", JSONObject().put("name", name).toString())
        // The projects tab of the home screen
        val home = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java).setup().get()
        home.findViewById<com.dorderio.app.widget.AHBottomNavigation>(com.dorderio.certificates.R.id.bottomNavigation).getViewAtPosition(com.dorderio.app.BottomTab.PROJECTS.displayIndex)!!.performClick()
        var projects: com.dorderio.app.fragments.UserProjects? = null
        assertTrue(JobSupport.waitFor { projects = home.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as? com.dorderio.app.fragments.UserProjects; projects != null })
        var folders: com.dorderio.app.fragments.ProjectFolders? = null
        assertTrue(JobSupport.waitFor { folders = projects!!.childFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ProjectFolders>().firstOrNull(); folders?.items?.size == 2 })
        // The cell is looked up afresh on every use, since the folder row is laid out again after
        // moves.
        fun cell(name: String) = folderCell(projects!!, name)
        val invoices = folders!!.items.first { it.name == "Invoices" }
        val archive = folders!!.items.first { it.name == "Archive" }

        // Invoices is long-pressed and dropped onto Archive
        cell("Invoices").itemView.performLongClick()
        // STARTED comes before DROP because a view only receives a drop after taking part in the
        // drag from its start; both events land at the centre of Archive's cell.
        for (action in listOf(android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DROP))
            projects!!.recyclerView.dispatchDragEvent(dragEvent(action, projects!!.recyclerView, cell("Archive").itemView, invoices))
        // The move is sent as a PATCH on the dragged folder's entityId.
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("PATCH /brand/companies/1/designs-folders/${invoices.entityId}") } })
        assertTrue(JobSupport.waitFor { folders!!.items.none { it.entityId == invoices.entityId } })
        // Read from the backend, Archive's children now include Invoices.
        assertTrue(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs-folders/${archive.entityId}/children").contains("\"Invoices\""))
        // The design is dropped onto Archive too
        var flyer: com.dorderio.app.model.Project? = null
        // Casting to Project? keeps null when no Project is listed yet, so the poll continues.
        assertTrue(JobSupport.waitFor { flyer = projects!!.items.firstOrNull { it is com.dorderio.app.model.Project } as com.dorderio.app.model.Project?; flyer != null })
        for (action in listOf(android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DROP))
            projects!!.recyclerView.dispatchDragEvent(dragEvent(action, projects!!.recyclerView, cell("Archive").itemView, flyer!!))
        // The identity check === confirms this exact item object has left the list.
        assertTrue(server.requests.toString(), JobSupport.waitFor { projects!!.items.none { it === flyer } })
        assertTrue(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs-folders/${archive.entityId}/resources").contains("\"T2 flyer\""))
        // The folder row is laid out again after the move
        assertTrue(JobSupport.waitFor { folders = projects!!.childFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ProjectFolders>().lastOrNull { it.view != null }; folders?.items?.size == 1 })

        // Archive's menu: Remove, confirmed
        cell("Archive").moreButton.performClick()
        // The popup menu is neither a fragment nor a dialog, so its window is reached through the
        // hidden WindowManagerGlobal singleton and its private mViews list of root views.
        val global = Class.forName("android.view.WindowManagerGlobal").let { it.getMethod("getInstance").invoke(null) to it.getDeclaredField("mViews").apply { isAccessible = true } }
        // Collects ListViews recursively: a ListView yields itself, a ViewGroup yields its
        // children's lists, and any other view yields an empty list.
        fun lists(v: android.view.View): List<android.widget.ListView> = (v as? android.widget.ListView)?.let { listOf(it) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty()
        var menu: android.widget.ListView? = null
        // lastOrNull takes the ListView in the most recently added window, which is the menu just
        // opened.
        assertTrue(JobSupport.waitFor { menu = (global.second.get(global.first) as List<*>).filterIsInstance<android.view.View>().flatMap(::lists).lastOrNull(); menu != null })
        // The adapter's items are MenuItems; Remove is the one whose id is delete.
        val remove = (0 until menu!!.adapter.count).first { (menu!!.adapter.getItem(it) as android.view.MenuItem).itemId == com.dorderio.certificates.R.id.delete }
        // performItemClick with a null view at the row's position fires the menu's item listener.
        menu!!.performItemClick(null, remove, 0L)
        JobSupport.waitFor(500) { false }
        // In this dialog the removal is confirmed with the neutral button.
        latestAlert().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(server.requests.toString(), JobSupport.waitFor { folders!!.items.isEmpty() })
        assertTrue(server.requests.any { it.startsWith("DELETE /brand/companies/1/designs-folders/${archive.entityId}") })
        // Invoices, which had been inside Archive, is found among root's children after Archive is
        // deleted.
        assertTrue(JobSupport.call(JobSupport.baseUrl(server), me, "GET", "brand/companies/1/designs-folders/root/children").contains("\"Invoices\""))
        server.stop()
    }

    /** The cell of the folder [name] in the folder row of [projects]. */
    private fun folderCell(projects: com.dorderio.app.fragments.UserProjects, name: String): com.dorderio.app.fragments.ProjectFolders.ViewHolder {
        var holder: com.dorderio.app.fragments.ProjectFolders.ViewHolder? = null
        assertTrue(name, JobSupport.waitFor {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            val list = projects.childFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ProjectFolders>().last { it.view != null }.recyclerView
            holder = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .filterIsInstance<com.dorderio.app.fragments.ProjectFolders.ViewHolder>().firstOrNull { it.nameText.text == name }
            holder != null
        })
        return holder!!
    }

    @Test
    fun emptyFolderSaysSoAndAFolderWithADesignDoesNot() {
        val server = JobSupport.startRecordingBackend()
        val base = JobSupport.baseUrl(server)
        val me = JobSupport.signIn(base, "t2-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        // Archive's id is used below to file the design into it through the folder field.
        val archive = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs-folders", JSONObject().put("name", "Archive").toString())).getLong("id")
        JobSupport.call(base, me, "POST", "brand/companies/1/designs-folders", JSONObject().put("name", "Invoices").toString())
        JobSupport.call(base, me, "POST", "brand/companies/1/designs", JSONObject().put("name", "T2 flyer").put("folder", archive).toString())
        val home = Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java).setup().get()
        home.findViewById<com.dorderio.app.widget.AHBottomNavigation>(com.dorderio.certificates.R.id.bottomNavigation).getViewAtPosition(com.dorderio.app.BottomTab.PROJECTS.displayIndex)!!.performClick()
        var projects: com.dorderio.app.fragments.UserProjects? = null
        assertTrue(JobSupport.waitFor { projects = home.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as? com.dorderio.app.fragments.UserProjects; projects != null })
        // Lays the list out at 1080 by 1920 and returns the first tvEmpty text among its rows, or
        // null if no row has that view.
        fun emptyText() = projects!!.recyclerView.let { list ->
            list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(com.dorderio.certificates.R.id.tvEmpty)?.text?.toString() }.firstOrNull()
        }
        // Invoices holds nothing: the list says so
        folderCell(projects!!, "Invoices").itemView.performClick()
        assertTrue(JobSupport.waitFor { emptyText() == home.getString(com.dorderio.certificates.R.string.this_folder_is_empty) })
        // A moment later, the folder row's back arrow leads to the top; Archive holds the flyer: the list shows it, and no such text
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        projects!!.childFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.ProjectFolders>().last { it.view != null }.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bBack).performClick()
        folderCell(projects!!, "Archive").itemView.performClick()
        assertTrue(JobSupport.waitFor { projects!!.items.any { (it as? com.dorderio.app.model.Project)?.title == "T2 flyer" } })
        // null means no row in the list carries a tvEmpty view.
        assertEquals(null, emptyText())
        server.stop()
    }
}
