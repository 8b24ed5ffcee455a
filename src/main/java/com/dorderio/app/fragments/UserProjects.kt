/*
 * Lists a user's projects, their folders and, in PDF mode, PDF files kept on the device, loading
 * pages from the company designs API and adding local video projects to the list. The top of
 * folderStack gives initialOffset, and initialOffset picks the cache key (screenName2), the
 * request URL and which local items are shown. Every push or pop of that stack is followed by
 * reloadItems and fetchItems. Most commands arrive as Event objects in onEventMainThread, which
 * handles create flows, folder moves, picked media and scheduling. Before it requests a page,
 * onPageLoadRequested may fetch company info, PDF URLs and paper formats, calling itself again
 * after each one succeeds.
 */
package com.dorderio.app.fragments

import ui.isActive
import app.resources.EnvironmentConfig

import resources.color

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import androidx.lifecycle.Lifecycle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.activity.main.Projects
import app.model.BrandKitAsset
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.FileActionResult
import app.model.FolderItem
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import app.model.Folder as ProjectFolder
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.canCreateDesigns
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.currentUserId
import com.dorderio.app.utilities.fetchCompanyInfo
import com.dorderio.app.utilities.fetchPaperFormats
import com.dorderio.app.utilities.fetchPdfUrls
import com.dorderio.app.utilities.isDesignApp
import com.dorderio.app.utilities.isFunctionAllowed
import com.dorderio.app.utilities.isPdfApp
import com.dorderio.app.utilities.isSchedulerUnlocked
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isVideoApp
import com.dorderio.app.utilities.isViewOnly
import com.dorderio.app.utilities.onProjectsShown
import com.dorderio.app.utilities.openScheduler
import com.dorderio.app.utilities.printFormatId
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.templatesCompanyId
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.usesBottomNavigation
import com.dorderio.app.utilities.withSchedulerAccess
import com.dorderio.app.widget.Action
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.inputDialog
import com.dorderio.core.util.fragmentHasPermission
import com.dorderio.core.util.toCacheKey
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastLong
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import app.search.Searchable
import app.search.StoragePermissions
import ui.args
import ui.isVisibleToUser
import helpers.isAttached
import helpers.isDetachedOrDestroyed
import common.isBlankText
import common.setMimeType
import common.setTarget
import common.setTargetLong
import common.setTitleArg
import androidx.core.net.toUri
import com.dorderio.core.util.toolbarActivity
import app.util.ThemeUtils.getDimensionPixels
import resources.dpToPx
import base.editor
import com.dorderio.core.base.fadeIn
import app.util.ThemeUtils.formatString
import extensions.getFlag
import com.dorderio.core.util.getJson
import extensions.putFlag
import com.dorderio.core.util.putJson
import app.util.ThemeUtils.getString
import helpers.createIntent
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import helpers.setBottomMargin
import com.dorderio.core.util.withArgs
import app.listeners3.MainActionClickListener
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.LocalDate
import analytics.Analytics
import com.dorderio.app.utilities.appName
import app.formats.StringListToken as MutableStringListToken
import app.picker.StringListToken
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Stack

/**
 * The ActionMode.Callback methods never create or handle a mode. Only onDestroyActionMode acts: it
 * clears actionMode and resets the status bar.
 */
open class UserProjects : Projects(), Searchable, ActionMode.Callback {

    /**
     * Non-null while an action mode is open. While it is set, setItems and shouldPadForBottomNav
     * do not show the FAB. It is finished on refresh, on stop and when the fragment stops being
     * visible to the user.
     */
    var actionMode: ActionMode? = null
    /**
     * Read from argScheduleFlow in onCreate. When true, taps on a project schedule it, rows use
     * ProjectViewHolder with true as its third argument, local videos are not added (isVideoFlow),
     * and an OK result for request 6003 finishes the activity.
     */
    var scheduleFlow = false
    /**
     * The project waiting for a page choice. A cmdPagesSelected event is accepted only when its
     * data equals this project's encodedId followed by this fragment's hashCode, the same string
     * sent as "item" to the page picker.
     */
    private var selectedProject: Project? = null
    /**
     * Optional date from argDateTime, passed to openScheduler. It is reset to null by any
     * cmdExecuteAction event addressed to this fragment.
     */
    private var dateTime: LocalDate? = null
    /**
     * Set when storage permission for request 5002 arrives while the activity is not resumed;
     * onResume then opens the picker and clears the flag.
     */
    private var pendingPdfPicker = false
    /**
     * Set after request 9006 is denied, so setItems stops asking again and leaves local videos
     * out. onResume clears it when neither permission is held.
     */
    private var pendingStorageAccess = false
    /**
     * projectsFetched, pdfUrlsFetched and measureUnitFetched are each set only after their fetch
     * in onPageLoadRequested succeeds. shouldFetchProjects and measureUnitSetupPending read them
     * to skip a step already done.
     */
    var projectsFetched = false
    var pdfUrlsFetched = false
    var measureUnitFetched = false
    /**
     * Created in loadData only when the folders row is shown (itemOffset > 0). onBottomInset keeps
     * its bottomOffset up to date.
     */
    private var dragListener: FolderDropAndScrollOnDragListener? = null
    /**
     * The folder id used as initialOffset when folderStack is empty. A value of 0 makes the page
     * request use "root".
     */
    var rootFolderId = 0L
    override val projectScreen: Screen = Screen.USER_PROJECTS
    /**
     * screen always returns projectScreen, so a subclass that overrides projectScreen changes
     * both.
     */
    override val screen: Screen get() = projectScreen
    /**
     * Empty until getUserId first runs; it is then filled with currentUserId().
     */
    private var userId = ""
    /**
     * Backing list for pdfProjects. It is rebuilt from the prefsKeyPdfUrls preference whenever it
     * is found empty.
     */
    val pdfProjectCache = ArrayList<Project>()
    /**
     * A non-empty value switches screenName2 to a Search_ key and the request to the designs
     * search endpoint, and hides the folders row.
     */
    var searchQuery: String = ""
    final override var query: String
        get() = searchQuery
        set(value) { searchQuery = value }
    /**
     * The path of opened folders; the top is the current folder. For the current user it is the
     * same Stack object stored in Cache.folderStacks for this screen, and onVisible publishes it
     * as ProjectFolder.stack.
     */
    val folderStack = Stack<ProjectFolder>()
    /** The company's sharing permissions of each template, by template id, once fetched. */
    private val templatePermissions = HashMap<Long, JSONObject>()

    /**
     * Of the code shown, only cmdRefreshProjects reads this, and it reloads only when the value is
     * true.
     */
    override val isPaginationEnabled: Boolean
        get() = !isVideoApp() && isPaginationActive()

    /**
     * If child fragments are on the back stack, the superclass handles back. Otherwise a non-empty
     * folder stack is left one level up: cmdShowParentProjectFolder is posted with this fragment's
     * hashCode, and onEventMainThread pops the stack when it receives it. With an empty stack,
     * back also goes to the superclass.
     */
    final override fun handleBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0) {
            val handled = if (folderStack.empty()) {
                false
            } else {
                Event("cmdShowParentProjectFolder", hashCode()).post(0L)
                true
            }
            if (handled) return true
        }
        return super.handleBackPressed()
    }

    // The folders row is only shown on the current user's own project lists while not searching
    final override val itemOffset: Int
        get() = if (screen != Screen.USER_PROJECTS && screen != Screen.USER_PDFS || searchQuery.isNotEmpty() ||
            getUserId() != currentUserId() || isVideoApp()
        ) 0 else 1

    /**
     * Adds local video projects to the server items, then sets the empty view and the FAB, and
     * last handles a pending argAddUriToVideoProject by creating a video project and opening the
     * editor.
     */
    override fun setItems(items: Collection<FolderItem>?) {
        var newItems = items
        // Outside the video flow, for example while scheduling, no local video projects are added.
        val videoProjects: List<VideoProject> = if (isVideoFlow) VideoProject.getAllProjects() else ArrayList()
        if (items != null && videoProjects.isNotEmpty()) {
            // Storage permission is needed only when some video part points at a readable local
            // file. A blank path counts as no path.
            val hasReadableLocalFiles = videoProjects.any { project ->
                project.parts.any { part ->
                    val path = if (part.path?.isBlankText() == true) null else part.path
                    path?.let { File(it) }?.takeIf { it.canRead() } != null
                }
            }
            // Videos are added when none has a readable file, or when checkPermissions reports the
            // permissions as held. Otherwise it requests code 9006, and the videos stay out until
            // onRequestPermissionsResult reloads the list. After a denial, pendingStorageAccess
            // stops any new request.
            if (!hasReadableLocalFiles || !pendingStorageAccess && checkPermissions(
                    arrayOf(StoragePermissions.videoPermission, "android.permission.WRITE_EXTERNAL_STORAGE"), 9006
                )
            ) {
                // Server items come first. While searching, a video matches on its title plus its
                // assembled extension, for example "Trip.mp4" for title "Trip" and extension
                // "mp4". Without a search, only videos whose folderId equals initialOffset are
                // added.
                newItems = items + videoProjects.filter { project ->
                    if (searchQuery.isNotEmpty()) matchesQuery(project.title + "." + project.assembledFileExtension)
                    else project.folderId == initialOffset
                }
            }
        }

        super.setItems(newItems)

        val llEmpty = view?.findViewById<View>(R.id.llEmpty)
        if (llEmpty != null) {
            // The empty view shows only at the root, with no search, no items and every cached
            // folder list empty; the FAB is then hidden. Otherwise the FAB is shown if the user
            // may create designs and no schedule flow or action mode is active.
            llEmpty.visibility = if (searchQuery.isEmpty() && initialOffset <= 0L && newItems?.isEmpty() == true &&
                Cache.folders.values.all { it.isEmpty() }
            ) {
                if (isVisibleToUser) Event("cmdHideFab").post(0L)
                View.VISIBLE
            } else {
                if (isVisibleToUser && !scheduleFlow && actionMode == null && screen != Screen.CONVERT &&
                    (!isTeamMember || canCreateDesigns) && !isViewOnly && isAttached
                ) {
                    Event("cmdShowFab", projects.button.add.key).post(0L)
                }
                View.GONE
            }
        }

        // Acts only while no video project exists yet. With argAsSticker an untitled project is
        // created at once; otherwise a project is built from the given URI.
        if (arguments?.containsKey("argAddUriToVideoProject") == true && VideoProject.getAllProjects().isEmpty()) {
            if (args.getBoolean("argAsSticker")) {
                val activity = activity ?: return
                val project = VideoProject.createUntitled(activity)
                updateOrInsertProject(project, true)
                openVideoEditor(project, null)
            } else {
                // The callback can run more than once. handled stops a later null result from
                // hiding the progress view after a project was opened.
                var handled = false
                setProgressVisibility(View.VISIBLE)
                val activity = activity ?: return
                VideoProject.createProject(
                    activity,
                    args.getString("argAddUriToVideoProject")!!,
                    args.getBoolean("argFromImage"),
                    args.getBoolean("argFromGif")
                ) { project, _ ->
                    if (project != null) {
                        handled = true
                        setProgressVisibility(View.GONE)
                        updateOrInsertProject(project, true)
                        openVideoEditor(project, null)
                    } else {
                        if (!handled) setProgressVisibility(View.GONE)
                    }
                }
                // Removed as soon as creation starts, before the callback runs, so a later
                // setItems call does not start a second project.
                args.remove("argAddUriToVideoProject")
            }
        }
    }

    /**
     * Every removal goes through onItemRemoved, which keeps pdfProjects and the empty view in step
     * with the list.
     */
    override fun remove(position: Int): FolderItem? = super.remove(position)?.also { onItemRemoved(it) }

    /**
     * Uses the same empty-state rule as setItems: root folder, no search, empty list and every
     * cached folder list empty.
     */
    fun onItemRemoved(item: FolderItem) {
        if (item is Project && item.isPdf) pdfProjects.remove(item)
        if (searchQuery.isEmpty() && initialOffset <= 0L && isEmpty() && Cache.folders.values.all { it.isEmpty() }) {
            view?.findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.VISIBLE
            if (isVisibleToUser) Event("cmdHideFab").post(0L)
        }
    }

    /**
     * USER_PDFS uses the USER_PROJECTS data key, so both screens share one cache. For example,
     * user "u1" in company 42 gets "<dataKey>_u1_42".
     */
    val baseCacheKey: String
        get() = (if (screen != Screen.USER_PDFS) super.screenName2 else Screen.USER_PROJECTS.dataKey) +
                "_${getUserId()}_$companyId"

    /**
     * Returns 0 until this list's data is cached. For the current user with no search, an empty
     * cached folder list for the current folder gives "this folder is empty"; a search, or another
     * user's list, gives "no results".
     */
    override val emptyTextResId: Int get() {
        var res = 0
        if (Cache.projects.containsKey(screenName2)) {
            if (searchQuery.isEmpty() && getUserId() == currentUserId()) {
                // The folder-list key has a Folder_ prefix and the folder id inside a subfolder,
                // and ends with the company id at the root.
                val key = if (initialOffset > 0L) {
                    "Folder_${toCacheKey(Screen.PROJECT_FOLDERS.getName())}_${companyId}_$initialOffset"
                } else {
                    "${toCacheKey(Screen.PROJECT_FOLDERS.getName())}_$companyId"
                }
                val folders = Cache.folders[key]
                if (folders != null && folders.isEmpty()) res = R.string.this_folder_is_empty
            } else {
                res = R.string.no_results
            }
        }
        return res
    }

    /**
     * True only in PDF mode, outside the video app, for the current user, and when at least one
     * PDF URL is stored.
     */
    val canShowPdfs: Boolean
        get() = isPdfMode && !isVideoApp() && getUserId() == currentUserId() &&
                userPrefs.getJson("prefsKeyPdfUrls", object : TypeToken<List<String>>() {}).isNotEmpty()

    /**
     * True while a prerequisite is still missing: company info (unless fetched or cached), PDF
     * URLs (unless fetched or cached), or the paper measure unit in the design app. Always false
     * when PDFs cannot be shown.
     */
    val shouldFetchProjects: Boolean
        get() {
            if (canShowPdfs) {
                if (!projectsFetched && !Cache.hasCompanyInfo()) return true
                if (pdfUrlsFetched || Cache.pdfUrls.isNotEmpty()) {
                    if (measureUnitFetched || !isDesignApp || userPrefs.contains("paper_measure_unit")) return false
                    if (Cache.getMeasureUnit() != null) return false
                }
                return true
            }
            return false
        }

    /**
     * onVisible reads this to decide whether to show the FAB. It also requires the user's own list
     * and a hidden empty view.
     */
    open val shouldPadForBottomNav: Boolean
        get() = !scheduleFlow && actionMode == null && screen != Screen.CONVERT && getUserId() == currentUserId() &&
                view?.findViewById<View>(R.id.llEmpty)?.visibility != View.VISIBLE &&
                (!isTeamMember || canCreateDesigns) && !isViewOnly

    /**
     * Outside PDF mode each call returns a new empty list, so adding or removing on it has no
     * effect on later calls. In PDF mode the same cached list is returned, built once from the
     * stored URLs while empty.
     */
    val pdfProjects: ArrayList<Project>
        get() {
            if (!isPdfMode) return ArrayList()
            if (pdfProjectCache.isEmpty()) {
                for (url in userPrefs.getJson("prefsKeyPdfUrls", StringListToken())) {
                    pdfProjectCache.add(Project.fromUrl(url))
                }
            }
            return pdfProjectCache
        }

    /**
     * Subclasses may override this. Many checks compare it with currentUserId() to decide the
     * folders row, whether the folder stack is cached, empty texts and PDF display.
     */
    open fun getUserId(): String {
        if (userId.isEmpty()) {
            userId = currentUserId()
        }
        return userId
    }

    /**
     * The drag listener is created before super.loadData and attached to recyclerView after it.
     */
    override fun loadData(savedInstanceState: Bundle?) {
        if (itemOffset > 0)
            dragListener = FolderDropAndScrollOnDragListener(this)

        super.loadData(savedInstanceState)

        val bCreate = view?.findViewById<View>(R.id.bCreate)
        projects.button.start.set(bCreate)

        val llEmpty = view?.findViewById<View>(R.id.llEmpty)
        if (llEmpty != null) {
            val drawerItem = if (isPdfApp()) DrawerItem.PDFS else if (isVideoApp()) DrawerItem.VIDEOS else DrawerItem.PROJECTS
            // On a phone in landscape, with the drawer item disabled or with bottom navigation,
            // the empty view gets a bottom margin equal to the bottom navigation height. Otherwise
            // it gets half of screenSizeWithBars.y.
            setBottomMargin(
                if (isLandscape() && !isTablet || !drawerItem.isEnabled || usesBottomNavigation)
                    getDimensionPixels(R.dimen.bottom_navigation_height)
                else
                    screenSizeWithBars.y / 2,
                llEmpty
            )
            llEmpty.fadeIn()
        }

        if ((screen == Screen.USER_PROJECTS || screen == Screen.USER_PDFS) && bCreate != null)
            // Only the user's projects and PDFs screens connect bCreate, through
            // ViewClickDispatcher with code 5. cmdFabPressed later clicks this same button.
            bCreate.setOnClickListener(ViewClickDispatcher(this, 5))

        dragListener?.let { recyclerView.setOnDragListener(it) }

        if (scheduleFlow)
            toolbarActivity?.title = getString(R.string.select_a_project_you_want_to_post)
    }

    /**
     * When the current user's list first holds items and the flag is not yet set, the "hasCreated"
     * tag is sent to OneSignal; setting the flag afterwards means it is sent once.
     * onQueryTextSubmit also reads this flag.
     */
    final override fun insertProjects(first: Boolean, dataKey: String, data: JSONArray?) {
        super.insertProjects(first, dataKey, data)
        if (getUserId() == currentUserId() && !isEmpty()) {
            if (!userPrefs.getFlag("prefsKeyHasCreatedABook"))
                OneSignal.sendTag("hasCreated", "1")

            userPrefs.putFlag("prefsKeyHasCreatedABook", true)
        }
    }

    /**
     * Builds a video project from picked media and opens the editor. The path is taken from the
     * local path of fileUrl, then url, then thumbUrl; if all are null, nothing happens. It counts
     * as a GIF if the confirmed extension is "gif" or the path ends in ".gif" in any case.
     */
    fun onMediaSelected(media: Media, isImage: Boolean) {
        val reference = WeakReference(this)
        val path = media.fileUrl?.toUri()?.path ?: media.url ?: media.thumbUrl
        if (path != null) {
            reference.get()?.setProgressVisibility(View.VISIBLE)
        }
        // pending lets only the first callback result count, so the editor is not opened twice for
        // one pick.
        var pending = true
        if (path != null) {
            val activity = reference.get()?.activity
            if (activity != null) {
                VideoProject.createProject(
                    activity,
                    path,
                    isImage,
                    media.confirmedExtension == "gif" || path.endsWith(".gif", true),
                    media.assetName
                ) { project, _ ->
                    if (project != null) {
                        if (pending) {
                            pending = false
                            setProgressVisibility(View.GONE)
                            updateOrInsertProject(project, true)
                            openVideoEditor(project, null)
                        }
                    } else if (pending) {
                        pending = false
                        reference.get()?.setProgressVisibility(View.GONE)
                    }
                }
            }
        }
    }

    /**
     * In the schedule flow a Project tap schedules that project; folders and all other cases go to
     * the superclass.
     */
    final override fun onProjectClick(project: FolderItem) {
        if (scheduleFlow && project is Project) {
            scheduleProjectFromCache(project)
        } else {
            super.onProjectClick(project)
        }
    }

    // A tap on a row of the schedule flow (its holder hides the options) comes here: it schedules the project
    override fun onPagesClick(project: FolderItem) = if (scheduleFlow) onProjectClick(project) else super.onPagesClick(project)

    /**
     * On the video app's project screen, items can be loaded only until video templates are
     * cached. Otherwise loading needs the design app with pagination, or a prerequisite fetch
     * still due.
     */
    open fun canLoadItems(): Boolean {
        if (isVideoApp() && screen == Screen.USER_PROJECTS) {
            if (Cache.videoTemplates != null) return false
        } else if ((!isDesignApp || !isPaginationActive()) && !shouldFetchProjects) {
            return false
        }
        return true
    }

    /**
     * Forwards the bottom inset to the drag listener, if one was created.
     */
    final override fun onBottomInset(bottomInset: Int) {
        dragListener?.bottomOffset = bottomInset
    }

    /**
     * Asks for storage permissions with request 5002 first. onRequestPermissionsResult then calls
     * this again, or leaves it to onResume. The file picker targets this fragment's hashCode, and
     * in the PDF app it accepts every ConvertToPdfService format's MIME type, not only PDF.
     */
    fun pickPdfFile() {
        if (checkPermissions(
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 5002
            )
        ) {
            Analytics.track("Request file for", mapOf("action" to "edit_pdf"))
            val activity = toolbarActivity
            if (activity != null) {
                val fragment = DialogScreen.FILE_PICKER.create()
                fragment.withArgs()
                fragment.setMimeType("application/pdf")
                fragment.setTitleArg(getString(R.string.select_a_file))
                fragment.setTarget(hashCode())
                if (isPdfApp()) {
                    fragment.args.putStringArray(
                        "android.intent.extra.MIME_TYPES",
                        ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray()
                    )
                }
                activity.showDialog(fragment, false)
            }
        }
    }

    /**
     * Becoming hidden finishes any open action mode; becoming visible republishes the folder stack
     * and rechecks the FAB.
     */
    final override fun onUserVisibilityChanged(visible: Boolean) {
        super.onUserVisibilityChanged(visible)
        if (visible) {
            onVisible()
        } else {
            actionMode?.finish()
        }
    }

    /**
     * Points ProjectFolder.stack at this fragment's own stack, then runs the FAB check through
     * runDelayed with zero delay rather than immediately.
     */
    private fun onVisible() {
        ProjectFolder.stack = folderStack
        runDelayed(0L) {
            if (shouldPadForBottomNav) Event("cmdShowFab", projects.button.add.key).post(0L)
        }
    }

    /**
     * Passes the cached template permissions when a template project has them. A null makes
     * schedule fetch them first.
     */
    fun scheduleProjectFromCache(project: Project) {
        schedule(project, if (project.usesTemplate) templatePermissions.get(project.template) else null)
    }

    /**
     * A template project without permissions fetches them and calls itself again. A project
     * without a template, or whose permissions allow function_share_file, is scheduled. Any other
     * case shows an error snackbar. A one-page project goes straight to the scheduler; others open
     * the page picker, which answers with cmdPagesSelected.
     */
    fun schedule(project: Project, projectJson: JSONObject?) {
        if (project.usesTemplate && projectJson == null) {
            setProgressVisibility(View.VISIBLE)
            // Template based projects need the company's sharing permissions before they can be scheduled
            FirestarterK<JSONObject>(
                activity,
                "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me".format(templatesCompanyId, project.template),
                env = EnvironmentConfig.getApiUrl(),
                completion = { response ->
                    setProgressVisibility(View.GONE)
                    val permissions = response.result
                    if (permissions != null) {
                        // Cached by template id, so scheduling another project from the same
                        // template skips the request.
                        templatePermissions.put(project.template, permissions)
                        schedule(project, permissions)
                    } else {
                        showErrorToast()
                    }
                }
            )
        } else if (projectJson == null || isFunctionAllowed("function_share_file", projectJson)) {
            // Kept so the page picker's answer can be matched to this project in cmdPagesSelected.
            selectedProject = project

            if (project.pages.size == 1) {
                schedulePages(project, 0)
            } else {
                val activity = toolbarActivity
                if (activity != null) {
                    val fragment = DialogScreen.PROJECT_PAGES_PICKER.create()
                    fragment.withArgs(
                        "argProject" to project.toJsonString(),
                        "item" to "${project.encodedId}${hashCode()}",
                        "argScheduleFlow" to true
                    )
                    activity.showDialog(fragment, false)
                }
            }
        } else {
            showSnackbar(getString(R.string.your_company_does_not_allow_you_to_share_this_project), textAndActionColor = color(R.color.error))
        }
    }

    /**
     * openScheduler runs only inside withSchedulerAccess, with the page index and the optional
     * dateTime.
     */
    private fun schedulePages(project: Project, page: Int) {
        withSchedulerAccess {
            openScheduler(project, page, dateTime)
        }
    }

    /**
     * Stores each project JSON that has an encoded_id under its single-design URL through
     * putCachedJson. Projects that toProject cannot parse, or that are marked deleted, give null;
     * kept projects are prepared first.
     */
    final override fun parseProject(dataKey: String, joProject: JSONObject): Project? {
        if (joProject.has("encoded_id")) {
            (
                EnvironmentConfig.getApiUrl() + "brand/companies/%1\$s/designs/%2\$s".format(companyId, joProject.getString("encoded_id"))
            ).putCachedJson(joProject)
        }
        val project = toProject(joProject)
        if (project != null && !project.isDeleted) {
            project.prepare()
            return project
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // In the schedule flow, an OK result for request 6003 finishes the host activity.
        if (scheduleFlow && requestCode == 6003 && resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    /**
     * Restores the query, reads the schedule arguments, and for the current user links folderStack
     * to the cache. The saved path is copied in first, then the cache entry is replaced by this
     * same Stack, so later pushes and pops show up there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreQuery(arguments, savedInstanceState)

        scheduleFlow = arguments?.getBoolean("argScheduleFlow") ?: false
        dateTime = arguments?.getSerializable("argDateTime") as? LocalDate

        if (getUserId() == currentUserId()) {
            val cacheItem = Cache.folderStacks[screen.toString()]

            if (cacheItem != null)
                folderStack.addAll(cacheItem)

            Cache.folderStacks[screen.toString()] = folderStack
        }
    }

    /**
     * Returning false means no action mode is started through this callback; the two methods below
     * also return false.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }

    /**
     * Clears the reference so the FAB and bottom padding checks treat the mode as gone.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        toolbarActivity?.setLightStatusBar(false)
    }

    override fun onEventMainThread(event: Event) {
        if (!isDetachedOrDestroyed) {
            super.onEventMainThread(event)
            return
        }
        when (event.type) {
            "cmdShowParentProjectFolder" -> {
                // A pop changes initialOffset, so items are reloaded and fetched again. Only the
                // fragment that posted the back event then posts cmdShowProjectFolders, with the
                // new top folder's name (null at the root) and initialOffset.
                if (folderStack.empty()) return
                folderStack.pop()
                reloadItems()
                fetchItems()
                if (event.id == hashCode()) {
                    val name = if (!folderStack.empty()) folderStack.peek().name else null
                    Event("cmdShowProjectFolders", name, delay = initialOffset).post(0L)
                }
            }

            "cmdLoadedProjectFolders" -> {
                // Reloads only for its own folders row, while active and the list is still empty.
                if (event.id == hashCode() && isActive() && isEmpty() && itemOffset > 0) {
                    reloadItems()
                }
            }

            "cmdPdfImportSuccess" -> {
                // Removes the list entry with the imported file's URL and reloads when an action
                // is set. REPLACE_MISSING_FONTS results leave the list alone.
                val result = event.obj as FileActionResult?
                if (result != null && result.type == "cmdPdfImportSuccess" &&
                    result.action != FileAction.REPLACE_MISSING_FONTS
                ) {
                    removeAll { it is Project && it.url == result.url }
                    if (result.action != null) reload()
                }
                super.onEventMainThread(event)
            }

            "cmdFabPressed" -> {
                // Acts as if the user tapped bCreate, but only while the fragment is visible.
                if (isVisibleToUser) {
                    view?.findViewById<View>(R.id.bCreate)?.callOnClick()
                }
            }

            "cmdPdfConvertSuccess" -> {
                // Silent conversions are not shown; other results are scrolled to or added through
                // onMavericksPdfUrlSelected.
                val result = event.obj as FileActionResult?
                if (result != null && !result.isSilent)
                    onMavericksPdfUrlSelected(result.url)
                super.onEventMainThread(event)
            }

            "cmdExecuteAction" -> {
                if (event.id == hashCode()) {
                    dateTime = null
                    val obj = event.obj
                    // Scheduling needs a pendingProject. Without the scheduler unlocked, the
                    // upgrade screen opens instead. Either way the event is not handled further.
                    if ((obj as? Action) == Action.SCHEDULE && pendingProject != null) {
                        if (isSchedulerUnlocked) {
                            scheduleProjectFromCache(pendingProject as Project)
                            return
                        }
                        showUpgrade(activity, "Unlock scheduler from projects")
                        return
                    }
                    // Social formats open format selection in pixels; print formats open it in cm,
                    // mm and inches.
                    when (obj as? CreateFlow) {
                        CreateFlow.SOCIAL -> startActivity(
                            activity?.let { createIntent(it, FormatSelectionActivity::class.java, "UNITS" to arrayOf("px")) }
                        )

                        CreateFlow.PRINT -> startActivity(
                            activity?.let { createIntent(it, FormatSelectionActivity::class.java, "UNITS" to arrayOf("cm", "mm", "in")) }
                        )

                        CreateFlow.VIDEO -> {
                            val activity = toolbarActivity
                            if (activity != null) {
                                val fragment = DialogScreen.VIDEO_PART_OPTIONS.create()
                                fragment.setTargetLong(hashCode().toLong())
                                activity.showDialog(fragment, false)
                            }
                        }

                        // The PDF app opens the file picker directly; other apps post an event to
                        // show import options.
                        CreateFlow.ADD_PDF -> if (isPdfApp()) {
                            pickPdfFile()
                        } else {
                            Event("cmdShowPdfImportOptions").post(0L)
                        }

                        CreateFlow.CONVERT -> Event("cmdShowConvertScreen").post(0L)

                        CreateFlow.ADD_FOLDER -> {
                            // The folder id and data key are captured before the dialog opens, so
                            // the new folder goes where the user was at that moment.
                            val folderId = initialOffset
                            val dataKey = screenName2
                            inputDialog(R.string.add_new_folder, R.string.name, inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS) { name ->
                                ProjectFolder.create(this, name, folderId, dataKey)
                            }
                        }

                        else -> super.onEventMainThread(event)
                    }
                }
            }

            "cmdBrandKitElementSelected" -> {
                // Only video and image-for-video picks are handled. A brand kit asset is turned
                // into Media and needs a URL.
                if (event.flow != MediaPickingFlow.VIDEO && event.flow != MediaPickingFlow.IMAGE_FOR_VIDEO) return
                val media = (event.obj as? BrandKitAsset)?.toMedia()
                if (media?.url != null) {
                    onMediaSelected(media, event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO)
                }
            }

            "cmdUpdateProjects" -> {
                // Its own posts are skipped because drop has already updated this list.
                if (event.id != hashCode()) reloadItems()
            }

            "cmdOpenFolder" -> {
                // The folder id comes from this fragment's arguments, not from the event. toLong
                // throws NumberFormatException on a non-numeric value.
                val folderId = args.getString("argFolderId")
                if (folderId != null) {
                    val id = folderId.toLong()
                    if (initialOffset != id) {
                        fetchFolderAndOpen(id)
                    }
                }
            }

            "cmdUpdateParentIdOfElement" -> {
                // Moves the item only when it is in this list and the fragment is attached.
                val item = event.obj as? FolderItem
                if (item != null && items.contains(item) && isAttached) {
                    drop(item, event.extra as? ProjectFolder)
                }
            }

            "cmdProjectFoldersEmptyChanged" -> {
                if (event.id == hashCode() && isActive())
                    reloadItems()
            }

            "cmdProjectFolderSelected" -> {
                // Opening a folder pushes it; reloadItems and fetchItems then show its contents.
                folderStack.push(event.obj as ProjectFolder)
                reloadItems()
                fetchItems()
            }

            "cmdNotifyProjectsChanged" -> refreshAdapter()

            "cmdRefreshProjects" -> {
                if (isPaginationEnabled)
                    reload()
            }

            "cmdMediaSelected" -> {
                if (event.flow != MediaPickingFlow.VIDEO && event.flow != MediaPickingFlow.IMAGE_FOR_VIDEO) return
                onMediaSelected(event.media!!, event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO)
            }

            "cmdPagesSelected" -> {
                // Accepted only for the project this fragment opened the picker for; the first
                // selected page is scheduled.
                if (event.data == "${selectedProject?.encodedId}${hashCode()}") {
                    val page = (event.obj as IntArray).first()
                    schedulePages(selectedProject!!, page)
                }
            }

            else -> super.onEventMainThread(event)
        }
    }

    /**
     * Loads the root folder's children and looks for the id with ProjectFolder.find. A match is
     * pushed the same way as a user's folder selection; otherwise an error toast is shown.
     */
    private fun fetchFolderAndOpen(folderId: Long) {
        setProgressVisibility(View.VISIBLE)
        FirestarterK<JSONArray>(
            activity,
            "brand/companies/%1\$s/designs-folders/%2\$s/children".format(companyId, "root"),
            env = EnvironmentConfig.getApiUrl(),
            completion = { response ->
                setProgressVisibility(View.GONE)
                val folder = response.result?.let { ProjectFolder.find(it, folderId) }
                if (folder != null) {
                    folderStack.push(folder)
                    reloadItems()
                    fetchItems()
                } else {
                    showErrorToast()
                }
            }
        )
    }

    /**
     * With no folder given, the target is the parent of the current folder. For a stack [A(5),
     * B(9)], getOrNull(0) gives A, so the id is 5. For a one-level stack, getOrNull(-1) gives
     * null, so the id is 0 (root).
     */
    private fun drop(item: FolderItem, folder: ProjectFolder?) {
        Analytics.logAction("Drop project", true, true)
        val target = folder ?: folderStack.getOrNull(folderStack.size - 2)
        val newFolderId = target?.entityId ?: 0L

        // Server projects that are not PDFs are moved with a PATCH. On success both affected
        // caches are cleared and the item leaves this list.
        if (item is Project && !item.isPdf) {
            setProgressVisibility(View.VISIBLE)
            val dataKey = screenName2
            val company = companyId
            // This key has to match the form screenName2 gives for the target folder, so the
            // destination's stale cache is cleared along with the source's.
            val newDataKey = if (newFolderId != 0L) {
                "Folder_${super.screenName2}_${getUserId()}_${company}_$newFolderId"
            } else {
                "${super.screenName2}_${getUserId()}_$company"
            }
            val body = JSONObject()
            // The root is sent as JSON null rather than 0.
            if (newFolderId != 0L) {
                body.put("folder", newFolderId)
            } else {
                body.put("folder", JSONObject.NULL)
            }
            FirestarterK<JSONObject>(
                activity,
                "brand/companies/%1\$s/designs/%2\$s".format(company, item.encodedId),
                toJsonBody(body),
                EnvironmentConfig.getApiUrl(),
                method = MethodType.PATCH,
                completion = { response ->
                    setProgressVisibility(View.GONE)
                    if (response.result != null) {
                        Cache.projects.remove(dataKey)
                        Cache.projects.remove(newDataKey)
                        remove(item)
                        toast(R.string.finished)
                        // Other instances reload on this event; this one skips it because it
                        // posted it.
                        Event("cmdUpdateProjects", hashCode()).post(0L)
                    } else {
                        showErrorToast()
                    }
                }
            )
            return
        }

        item.folderId = newFolderId

        // Local projects only keep their folder on the device
        if ((item as? VideoProject)?.save(true, false) == null && item is Project) {
            item.folderId = newFolderId
            pdfProjects.remove(item)
            val prefs = userPrefs
            // The URL is removed and added again at index 0, so the moved file heads the stored
            // list with no duplicate. Its folder id is stored under a key built from its path.
            val urls: MutableList<String> = prefs.getJson("prefsKeyPdfUrls", MutableStringListToken())
            urls.remove(item.url)
            urls.add(0, item.url)
            prefs.editor.putLong("prefsKeyPdfFolderIdForPath_" + item.path, newFolderId)
                .putJson("prefsKeyPdfUrls", urls, null).commit()
        }

        // The item leaves the current folder's list in every case.
        remove(item)
        toast(R.string.finished)
        Event("cmdUpdateProjects", hashCode()).post(0L)
    }

    final override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        Event("cmdSearchCollapsed").post(0L)
        return true
    }

    final override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        Event("cmdSearchExpanded").post(0L)
        return true
    }

    final override fun onPause() {
        // Hides the add-image action while paused; onResume shows it again.
        Event("cmdToggleAddImageActionVisibility", flag = false).post(0L)
        super.onPause()
    }

    /**
     * A search runs only when some cached project or folder list has data, or the user has created
     * a project before. A new non-empty query clears the folder path, and the search request then
     * uses the company-wide designs URL.
     */
    final override fun onQueryTextSubmit(query: String): Boolean {
        // Reading the caches is wrapped in a try block; any Throwable is logged and counts as no
        // data.
        val hasData = try {
            Cache.projects.values.any { it.isNotEmpty() } || Cache.folders.values.any { it.isNotEmpty() }
        } catch (e: Throwable) {
            logError(e)
            false
        }
        if (hasData || userPrefs.getFlag("prefsKeyHasCreatedABook")) {
            searchQuery = query
            if (query.isNotEmpty() && folderStack.isNotEmpty()) {
                folderStack.clear()
                reloadItems()
            }
            fetchItems()
        }
        return true
    }

    /**
     * Finishes any action mode, rebuilds the PDF list from preferences, and asks the folders row
     * to refresh when it is shown.
     */
    final override fun onRefresh() {
        actionMode?.finish()
        pdfProjects.clear()
        // Reloads the PDF projects from the preferences
        pdfProjects

        if (itemOffset > 0) {
            Event("cmdRefreshProjectFolders").post(0L)
        }

        super.onRefresh()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A denial for the video storage request (9006) stops further requests and shows a long
        // toast. A grant reloads the list so local videos get added.
        if (requestCode == 9006) {
            if (anyDenied(grantResults)) {
                pendingStorageAccess = true
                toastLong(formatString(R.string.s_needs_access_to_your_gallery_for_you_to_use_your_videos, appName()))
            } else if (grantResults.isNotEmpty()) {
                reloadItems()
            }
        } else if (requestCode == 5002 && screen == Screen.USER_PDFS) {
            if (anyDenied(grantResults))
                toast(R.string.request_cancelled)
            else if (toolbarActivity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true)
                pickPdfFile()
            else
                pendingPdfPicker = true
        }
    }

    override fun onResume() {
        // Runs before super.onResume.
        if (pendingStorageAccess && !fragmentHasPermission(StoragePermissions.videoPermission) &&
            !fragmentHasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        ) {
            pendingStorageAccess = false
        }

        super.onResume()

        // A picker deferred by onRequestPermissionsResult opens here, and the flag is cleared
        // whether or not it was set.
        if (pendingPdfPicker)
            pickPdfFile()

        pendingPdfPicker = false

        if (isVisibleToUser) {
            onVisible()

            // Inside a DrawerActivity the title is cleared.
            if (activity is DrawerActivity) {
                activity?.title = ""
            }

            activity?.let { onProjectsShown(it) }
        }

        // Shows the add-image action again after onPause hid it.
        Event("cmdToggleAddImageActionVisibility", projects.button.addImage.key, flag = true).post(0L)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
    }

    override fun onStop() {
        actionMode?.finish()
        super.onStop()
    }

    /**
     * If the URL is listed, scrolls to that item. Otherwise, in PDF mode, a new PDF project is
     * added at the top and also to pdfProjects if missing; in other modes the list is refreshed.
     * Returns the listed or newly made project, or null.
     */
    fun onMavericksPdfUrlSelected(url: String): Project? {
        val index = items.indexOfFirst { (it as? Project)?.url == url }
        var project = items.getOrNull(index) as? Project
        if (project == null && isPdfMode) {
            project = Project.fromUrl(url)
        }
        if (index < 0) {
            if (project != null && project.isPdf) {
                if (!pdfProjects.contains(project)) {
                    pdfProjects.add(0, project)
                }
                add(0, project)
                scrollToPosition(0, 0)
            } else {
                scrollToPosition(0, 0)
                refresh()
            }
        } else {
            // toAdapterPosition adjusts for rows before the items; the item lands 16dp from the
            // top.
            scrollToPosition(toAdapterPosition(index), dpToPx(16))
        }
        return project
    }

    /**
     * View type -2 is the folders row. In the schedule flow, other types except -1 and ad types
     * use ProjectViewHolder with true as its third argument.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<FolderItem> =
        if (viewType == -2)
            FolderViewHolder(v)
        else if (viewType != -1 && scheduleFlow && !isAdViewType(viewType))
            ProjectViewHolder(this, v, true)
        else
            super.createViewHolder(viewType, v)

    /**
     * A search takes priority over the folder. For example, query "cat" gives "Search_<base>_cat",
     * folder 7 without a search gives "Folder_<base>_7", and the root gives the base key alone.
     */
    final override val screenName2: String
        get() = if (searchQuery.isNotEmpty())
            "Search_${baseCacheKey}_$searchQuery"
        else if (initialOffset != 0L)
            "Folder_${baseCacheKey}_$initialOffset"
        else
            baseCacheKey

    /**
     * Acts only when the project belongs to the current view: it matches any search and its
     * folderId equals initialOffset. Non-PDF projects are placed after the PDF entries so PDFs
     * stay on top; with 3 PDFs listed, a new design goes to index 3.
     */
    final override fun updateOrInsertProject(project: FolderItem, isNew: Boolean) {
        if ((searchQuery.isEmpty() || matchesQuery(project.title)) && project.folderId == initialOffset) {
            val matching = { item: FolderItem -> item == project }
            val isPdf = (project as? Project)?.isPdf == true
            val pdfAlreadyListed = isPdf && items.contains(project)
            val firstPosition = {
                if (isPdf || project !is Project) 0 else items.count { it is Project && it.isPdf }
            }
            // A project that is already among the loaded items, and is not a PDF while in PDF mode,
            // is only updated or moved, never inserted again.
            val updateOnly = project is Project && cache.contains(project) && (!project.isPdf || !isPdfMode)

            // Not new and already listed: update in place. Not new but unlisted: update, or add at
            // the first position. New and listed: move to the first position and scroll there. New
            // and unlisted: move if found, else add and scroll to the top.
            if (!isNew && updateOnly) {
                updateItem(project, matching)
            } else if (!isNew) {
                val position = firstPosition()
                if (!updateItem(project, matching)) {
                    add(position, project)
                }
            } else if (updateOnly) {
                val position = firstPosition()
                if (replaceAndMove(project, position, matching)) {
                    scrollToPosition(toAdapterPosition(position))
                }
            } else {
                val position = firstPosition()
                if (!replaceAndMove(project, position, matching)) {
                    add(position, project)
                    scrollToPosition(0)
                }
            }

            // A PDF just inserted is added to pdfProjects as well, unless it was already in the
            // list.
            if (!updateOnly && isPdf && !pdfAlreadyListed) {
                pdfProjects.add(0, project as Project)
            }

            // Any accepted project makes the list non-empty, so the empty view is hidden.
            view?.findViewById<LinearLayout>(R.id.llEmpty)?.visibility = View.GONE
        }
    }

    /**
     * Skips the network for local-only screens when nothing is due. Otherwise it fetches company
     * info, PDF URLs and paper formats in turn, calling itself again after each success. On
     * failure it ends the refresh with the local items.
     */
    override fun onPageLoadRequested(refresh: Boolean) {
        if (isVideoApp() && screen == Screen.USER_PROJECTS ||
            (isPdfApp() && screen == Screen.CONVERT || !isDesignApp) && !shouldFetchProjects
        ) {
            reloadItems()
            onRefreshFinished()
            return
        }

        if (canShowPdfs && !projectsFetched && !Cache.hasCompanyInfo()) {
            fetchCompanyInfo(activity) { success ->
                if (success) {
                    projectsFetched = true
                    onPageLoadRequested(refresh)
                } else {
                    reloadItems()
                    onRefreshFinished()
                }
            }
            return
        }

        if (canShowPdfs && !pdfUrlsFetched && Cache.pdfUrls.isEmpty()) {
            fetchPdfUrls(activity) { success ->
                if (success) {
                    pdfUrlsFetched = true
                    onPageLoadRequested(refresh)
                } else {
                    reloadItems()
                    onRefreshFinished()
                    showErrorToast()
                }
            }
            return
        }

        if (measureUnitSetupPending) {
            fetchPaperFormats(activity, silent = true, onError = { _ ->
                onRefreshFinished()
                reloadItems()
                showErrorToast()
            }) { _, _ ->
                measureUnitFetched = true
                onPageLoadRequested(refresh)
            }
            return
        }

        if (canShowPdfs && !pdfUrlsFetched && Cache.pdfUrls.isEmpty()) {
            fetchPdfUrls(activity) { success ->
                if (success) {
                    pdfUrlsFetched = true
                    onPageLoadRequested(refresh)
                } else {
                    reloadItems()
                    onRefreshFinished()
                    showErrorToast()
                }
            }
            return
        }

        if (measureUnitSetupPending) {
            fetchPaperFormats(activity, silent = true, onError = { _ ->
                onRefreshFinished()
                reloadItems()
                showErrorToast()
            }) { _, _ ->
                measureUnitFetched = true
                onPageLoadRequested(refresh)
            }
            return
        }

        val dataKey = this.dataKey
        val pagination = dataKey.paginationData
        // Tablets load 20 items per page, phones 10.
        val limit = if (isTablet) 20 else 10
        // Without a search, the request lists the current folder's resources ("root" at the top).
        // With a search, it queries all company designs. For example, folder 7 on a phone loading
        // its second page gives ".../designs-folders/7/resources?limit=10&first=10".
        val url = (if (searchQuery.isEmpty()) {
            "brand/companies/%1\$s/designs-folders/%2\$s/resources".format(
                companyId, if (initialOffset != 0L) initialOffset.toString() else "root"
            )
        } else {
            "brand/companies/%s/designs".format(companyId)
        }) + (if (screen == Screen.CONVERT && !isPdfApp()) "?pdf=true&" else "?") + "limit=" + limit +
                "&first=" + (if (refresh) "0" else pagination.itemCount.toString())
        val urlWithQuery = if (searchQuery.isNotEmpty()) {
            url + "&q=" + URLEncoder.encode(searchQuery, "utf-8")
        } else {
            url
        }

        FirestarterK<JSONArray>(
            activity, urlWithQuery, env = EnvironmentConfig.getApiUrl(),
            completion = { response ->
                if (isAttached) {
                    // It counts as a failure only when there is no result and the status is 300 or
                    // higher. A null result with a lower status inserts an empty array.
                    if (response.result == null && response.status >= 300) {
                        if (isEmpty()) reloadItems()
                        if (isVisibleToUser) showError(activity)
                    } else {
                        log("company projects: ${response.result}")
                        val length = response.result?.length() ?: 0
                        // On refresh, lastPage becomes 1 and itemCount becomes this page's length;
                        // otherwise both add up. morePages stays true only for a full page: 10
                        // items with limit 10 allow another request, 7 do not.
                        if (refresh) pagination.lastPage = 0
                        pagination.lastPage = pagination.lastPage + 1
                        if (refresh) {
                            pagination.itemCount = length
                        } else {
                            pagination.itemCount = pagination.itemCount + length
                        }
                        pagination.morePages = length >= limit
                        insertProjects(refresh, dataKey, response.result ?: JSONArray())
                    }
                    onRefreshFinished()
                }
            }
        )
    }

    /**
     * Running a search is the same as submitting the query text.
     */
    final override fun shouldSearch(query: String): Boolean = onQueryTextSubmit(query)

    /**
     * FriendProjects lists are not pageable.
     */
    override fun isPageable(): Boolean = this !is FriendProjects

    /**
     * The action is hidden unless the empty text is "this folder is empty" or none, and always
     * hidden outside a DrawerActivity. EmptyActionViewHolder.clearText uses the same rule.
     */
    open fun isEmptyActionHidden(): Boolean {
        val res = emptyTextResId
        return res != R.string.this_folder_is_empty && res != 0 || activity !is DrawerActivity
    }

    final override val emptyLayoutId: Int get() = R.layout.item_empty_with_action

    final override fun createEmptyViewHolder(viewType: Int, v: View): RecyclerViewHolder<FolderItem> = EmptyActionViewHolder(v)

    /**
     * The id of the current folder: the top of folderStack, or rootFolderId when the stack is
     * empty.
     */
    final override val initialOffset: Long
        get() = if (folderStack.empty()) rootFolderId else folderStack.peek().entityId

    /**
     * Only the user's projects and PDFs screens use the layout with the create button and empty
     * view.
     */
    override fun getLayoutId() =
        if (screen != Screen.USER_PROJECTS && screen != Screen.USER_PDFS) super.getLayoutId()
        else R.layout.fragment_user_projects

    final override fun buildSubmit(query: Any?): Search.Submit = Search.Submit.SUGGESTION

    final override fun clearQuery() {}

    /**
     * In the video flow the cache includes local video projects, so the updateOnly check in
     * updateOrInsertProject finds them.
     */
    override val cache: List<FolderItem> get() =
        if (isVideoFlow) ArrayList(super.cache + VideoProject.getAllProjects()) else super.cache

    /**
     * View type -2, the folders row, has its own layout.
     */
    final override fun getLayoutRes(viewType: Int) =
        if (viewType == -2) R.layout.item_folders
        else super.getLayoutRes(viewType)

    final override fun closeSearch() {}

    override fun setHint(hint: String) {
        (toolbarActivity as? Search)?.searchView?.queryHint = hint
    }

    override val isSearchActive: Boolean get() = searchQuery.isNotEmpty()

    /**
     * Applies only in the design app when PDFs can be shown and the unit is not yet fetched. It is
     * pending when no unit is stored or cached; otherwise it stays pending while printFormatId is
     * non-zero.
     */
    val measureUnitSetupPending: Boolean
        get() {
            if (canShowPdfs && !measureUnitFetched && isDesignApp) {
                if (!userPrefs.contains("paper_measure_unit") && Cache.getMeasureUnit() == null) {
                    return true
                }
                return printFormatId != 0L
            }
            return false
        }

    override fun supportsSearch() = true


    open val isPdfMode get() = false

    /**
     * Local videos are added whenever the fragment is not in the schedule flow.
     */
    open val isVideoFlow get() = !scheduleFlow

    /**
     * Uses the Searchable interface's version of matchesQuery over the superclass's.
     */
    final override fun matchesQuery(term: String?, part: String?) = super<Searchable>.matchesQuery(term, part)

    final override fun applyQuery(query: String) {}

    final override fun onQueryTextChange(newText: String) = false

    final override fun searchResults(query: String): List<Any?>? = null

    fun fetchSuggestions(query: String) {}

    /**
     * Row holding the folders list at the top of the project list. Its side margins are set to
     * zero and its bottom margin to 4dp.
     */
    inner class FolderViewHolder(v: View) : FoldersViewHolder<FolderItem>(this@UserProjects, v) {
        init {
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.leftMargin = 0
                it.rightMargin = 0
                it.bottomMargin = dpToPx(4)
            }
        }

        override val screen: Screen = Screen.PROJECT_FOLDERS

        /**
         * The folder fragment it opens gets the current folder id, and the top folder's name as
         * title (null at the root).
         */
        override fun prepareFragment(fragment: ScreenFragment): ScreenFragment {
            fragment.withArgs("argFolderId" to initialOffset)
            fragment.setTitleArg(if (folderStack.empty()) null else folderStack.peek().name)
            return fragment
        }
    }

    /**
     * The empty view's button offers to create a new project through MainActionClickListener with
     * code 0.
     */
    inner class EmptyActionViewHolder(v: View) : EmptyRecyclerHolder(v) {
        val bAction: TextView = v.findViewById(R.id.bAction)

        init {
            bAction.setText(R.string.create_new_project)
            bAction.setOnClickListener(MainActionClickListener(0))
        }

        /**
         * The button is hidden when the holder is detached.
         */
        override fun onDetached() {
            super.onDetached()
            bAction.visibility = View.GONE
        }

        /**
         * Shows the button only for "this folder is empty" or no text, and only inside a
         * DrawerActivity.
         */
        override fun clearText() {
            super.clearText()
            val res = emptyTextResId
            bAction.visibility = if (res != R.string.this_folder_is_empty && res != 0 || activity !is DrawerActivity)
                View.GONE
            else
                View.VISIBLE
        }
    }
}
