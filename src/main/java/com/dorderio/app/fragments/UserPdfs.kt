/*
 * Project list for the USER_PDFS screen that adds extra PDF projects into the loaded items and
 * lets the user multi-select projects in a contextual action mode to merge them. Taps in action
 * mode toggle entries in selectedPositions. onPrepareActionMode turns those entries into a title
 * count, and the merge item passes the checked projects to mergePdfs. A merge can also be started
 * from fragment arguments: onCreate stores the project, and onResume opens the action mode with it
 * preselected once permissions are granted. Ending that action mode clears the selection and, for
 * argument-started merges, leaves the screen.
 */
package com.dorderio.app.fragments

import android.net.Uri
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.billing2.AnalyticsLogger
import decorations.SpacingDecoration
import app.model.FolderItem
import app.search.isThisOnTop
import app.search.tintMenuIcons
import com.dorderio.core.util.toolbarActivity
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.convertAndOpenDocument
import com.dorderio.app.utilities.mergePdfs
import com.dorderio.app.utilities.shouldConvertDocuments
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.viewRawPdf
import com.dorderio.certificates.R
import com.dorderio.core.util.checkOrRequestPermissions
import com.dorderio.core.util.getFromBundle
import com.google.gson.reflect.TypeToken

open class UserPdfs : UserProjects() {
    class ProjectTypeToken : TypeToken<Project>()

    override val projectScreen: Screen
        get() = Screen.USER_PDFS

    override val screen: Screen
        get() = projectScreen

    override fun isPageable() = true

    override val isPdfMode: Boolean
        get() = !scheduleFlow
    override val isVideoFlow: Boolean
        get() = false

    private val selectedPositions = SparseBooleanArray()

    override fun remove(position: Int): FolderItem? {
        // Empties pdfProjects before delegating, so later addItems and itemsWithoutAds calls no
        // longer mix in the projects held there.
        pdfProjects.clear()
        return super.remove(position)
    }

    override fun shouldBlockClick(index: Int, item: FolderItem): Boolean {
        return if (actionMode == null || item !is Project)
            false
        else {
            // Unset keys read as false, so the first tap on index 3 stores true and the second
            // stores false. The key stays in the array, which is why counts filter on the value.
            selectedPositions.put(index, !selectedPositions[index])

            // The relayout refreshes rows through isItemSelectable, and invalidate reruns
            // onPrepareActionMode so the title count updates.
            recyclerView.requestLayout()
            actionMode!!.invalidate()

            // Returning true stops the normal click while selecting.
            true
        }
    }

    override fun add(position: Int, item: FolderItem) {
        pdfProjects.clear()

        super.add(position, item)
    }

    override fun isItemSelectable(index: Int) = selectedPositions[index]

    override fun addItems(newItems: Collection<FolderItem>?) {
        super.addItems(
                if (newItems == null)
                    newItems
                else if (projectScreen != Screen.USER_PDFS)
                    (newItems + pdfProjects)
                else {
                    (newItems + pdfProjects.filter {
                        // On USER_PDFS, extra projects are filtered by title while a search is
                        // active and otherwise by folderId equal to initialOffset. Other screens
                        // append all of them, and null passes through unchanged.
                        val project = it

                        if (searchQuery.isNotEmpty()) {
                            matchesQuery(project.title)
                        } else {
                            project.folderId == initialOffset
                        }
                    })
                }
        )
    }

    override fun itemsWithoutAds(): ArrayList<FolderItem> =
        ArrayList(super.itemsWithoutAds().union(pdfProjects))

    override fun openMergePdfs(project: Project) {
        selectedPositions.clear()
        // If the project is not in items, indexOf gives -1 and that key is marked instead of a
        // visible row.
        selectedPositions.put(items.indexOf(project), true)
        recyclerView.requestLayout()
        // This fragment is the ActionMode callback, so the on*ActionMode methods below drive the
        // mode.
        toolbarActivity?.toolbar?.startActionMode(this)
    }

    /**
     * Set from arguments in onCreate and cleared when the action mode ends, so the automatic merge
     * start in onResume runs only until then.
     */
    var initiateMerge = false

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        recyclerView.addItemDecoration(SpacingDecoration(this, 64))
    }

    override fun onEventMainThread(e: Event) {
        if (e.key == "cmdFileSelected") {
            // Only events numbered with this instance's hashCode are handled. Other
            // cmdFileSelected events are dropped and not passed to super.
            if (e.number == hashCode()) {
                val uri = e.data as Uri
                if (shouldConvertDocuments()) {
                    convertAndOpenDocument(uri, "feed") { _, originalExtension ->
                        AnalyticsLogger.logEvent(
                            "Open file",
                            mapOf(
                                "via" to "feed",
                                "extension" to originalExtension
                            ), true, true
                        )
                    }
                } else {
                    toolbarActivity?.viewRawPdf(uri, "feed")
                }
            }
        } else {
            super.onEventMainThread(e)
        }
    }

    override fun onResume() {
        super.onResume()

        val project = if (!initiateMerge) null else pendingProject as? Project

        // Opens the selection only when the permission call returns true.
        project?.let {
            if (checkOrRequestPermissions(
                    arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                    9001
                )
            ) {
                openMergePdfs(it)

                // Hands the preselected project's url on as well.
                onMavericksPdfUrlSelected(it.url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initiateMerge = arguments?.getBoolean("argInitiateMerge") == true

        if (initiateMerge) {
            pendingProject = arguments?.getFromBundle("argProject", ProjectTypeToken())

            if (pendingProject != null)
                // pendingMerge is set only when argProject could be read as a Project.
                pendingMerge = true
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        activity?.menuInflater?.inflate(R.menu.merge, menu)

        projects.button.mergeSelectedPdfs.set(menu?.findItem(R.id.merge))
        menu?.tintMenuIcons(ThemeUtils.getFragmentColor(this, R.color.iconInactive))
        mode?.subtitle = ThemeUtils.getString(R.string.tap_projects_to_select_them)

        // Storing the mode is what makes shouldBlockClick start toggling selections.
        actionMode = mode

        toolbarActivity?.setLightStatusBar(true)

        setProgressVisible(false)

        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Counts only true values, so for entries {2: true, 5: false} the title shows 1.
        val selectedCount = (0 until selectedPositions.size())
                .filter { selectedPositions.valueAt(it) }
                .count()

        mode?.title = ThemeUtils.formatString(R.string.d_selected, selectedCount)

        if (selectedCount == 0)
            // Deselecting the last project closes the mode, which runs onDestroyActionMode.
            mode?.finish()

        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) =
        if (item?.itemId == R.id.merge) {
            val projects = ArrayList<Project>()
            val selectedCount = selectedPositions.size()

            (0 until selectedCount).forEach {
                // SparseBooleanArray keeps keys in ascending order, so projects are collected in
                // list order. Positions past the end or holding non-projects are skipped.
                val position = selectedPositions.keyAt(it)
                val checked = selectedPositions.valueAt(it)

                if (checked) {
                    (items.getOrNull(position) as? Project)?.let {
                        projects += it
                    }
                }
            }

            // Projects are gathered before finish because finishing clears selectedPositions in
            // onDestroyActionMode.
            mode?.finish()
            mergePdfs(projects)
            true
        } else {
            false
        }

    override fun onDestroyActionMode(mode: ActionMode) {
        super.onDestroyActionMode(mode)

        selectedPositions.clear()

        if (isThisOnTop())
            // Relayout happens only while this fragment is on top.
            recyclerView.requestLayout()

        if (initiateMerge) {
            initiateMerge = false

            // A merge started from arguments returns to the previous screen once the mode ends.
            goBack()
        }
    }
}
