/*
 * Shows a paginated grid of design and video projects with promo ads mixed in, and turns taps and
 * menu actions on those projects into editor, viewer, export and upload flows. Subclasses supply
 * the screen and the JSON parsing. Each page of JSON goes through insertProjects to parseProject,
 * then into the visible list (with ads woven in by withAds) and into the per-key cache that the
 * cache getter reads back. Menu choices arrive as cmdExecuteAction events. These are handled only
 * when their number equals this fragment's hashCode, the identifier that showOptions gives the
 * options dialogs, and they act on pendingProject. Actions that need storage permission park their
 * state in the pending fields, and onRequestPermissionsResult resumes them under request code
 * 9001.
 */
package com.dorderio.app.activity.main

import app.resources.EnvironmentConfig

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.LongSparseArray
import android.view.View
import androidx.core.content.FileProvider
import app.util.Prefs
import app.util.ThemeUtils.getDimensionPixels
import util.dp
import base.formatStringResource
import base.setOnApplyNavigationBarInset
import base.stringResource
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.getPaginationData
import com.dorderio.app.model.paginationOf
import com.dorderio.app.model.putProjects
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.freeProjectSlots
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.utilities.canPrint
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.editPdf
import com.dorderio.app.utilities.ensureUserDetails
import com.dorderio.app.utilities.fetchColorPalettes
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.fileSizeMb
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.hasAccess
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isCompanyMember
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isPremiumTrial
import com.dorderio.app.utilities.mapJsonObjectsTo
import com.dorderio.app.utilities.mimeTypeFor
import com.dorderio.app.utilities.onDesignExported
import com.dorderio.app.utilities.openFile
import com.dorderio.app.utilities.openUrl
import com.dorderio.app.utilities.pickBrandKitContext
import com.dorderio.app.utilities.preventsEditing
import com.dorderio.app.utilities.printingEnabled
import com.dorderio.app.utilities.splitPdf
import com.dorderio.app.utilities.templateCompanyId
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.viewRawPdf
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.VideoAction
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.PermissionUtils
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertCompatResourceFragment
import com.dorderio.core.util.capitalizeWords
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toWords
import com.dorderio.core.util.toastMessage
import com.dorderio.core.util.toastResource
import com.dorderio.dynamic.DynamicModules
import com.dorderio.dynamic.VideoEditorActivity
import com.google.gson.reflect.TypeToken
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.model.FolderItem
import app.model.PaginationData
import app.model.PromoApp
import app.model.Document as RestrictedTemplate
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.doAsync as doAsyncTask
import com.dorderio.core.util.withArgs
import java.io.File
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.FormBody
import app.search.AppUtils
import app.search.FragmentUtils

abstract class Projects : PaginatedRecyclerScreenFragment<FolderItem>(), OurAdList<FolderItem>, ProjectViewHolder.ProjectCellDelegate {
    companion object {
        /** Opens [project] from [projects]: the editor, or the edit/add choice in a brand kit or YouTube pick. */
        @JvmStatic
        fun openVideoProject(projects: Projects, project: VideoProject) = projects.askUserToEditOrAdd(project)
    }


    /**
     * The item the options dialog was last opened for, set by showOptions and read by every
     * cmdExecuteAction branch. It also holds the project waiting on a 9001 permission result, and
     * that result handler clears it.
     */
    var pendingProject: FolderItem? = null
    /**
     * Export format for a split that is waiting on permission. It is null when the waiting action
     * is a merge.
     */
    var pendingFormat: ExportFormat? = null
    /**
     * When true, a granted 9001 permission result opens the merge screen for pendingProject
     * instead of splitting it.
     */
    var pendingMerge = false
    /**
     * Upload flag of a video save that is waiting on permission; onRequestPermissionsResult passes
     * it back into saveVideo.
     */
    var pendingSave = false
    /**
     * Set in onCreate only when argBrandKitContext is 0 or more. When non-null, askUserToEditOrAdd
     * offers an edit/add choice and openVideoEditor forwards the context to the editor.
     */
    var brandKitContext: BrandKitContext? = null
    /**
     * Read from argFolderId only together with a brand kit context. It is passed to the video
     * editor and to saveAsync.
     */
    var folderId = 0L
    var useInEditorAfterUpload = false
    var openInYouTube = false
    /**
     * Template permission JSON keyed by project id. It is filled from cmdRestrictionsLoaded events
     * and by the fetch in onOptionsClick, and read by exportProject, onPagesChanged and
     * onOptionsClick.
     */
    val restrictions = LongSparseArray<JSONObject>()
    /**
     * Restricted templates keyed by their id, filled from cmdRestrictedTemplateLoaded events.
     */
    val restrictedTemplates = LongSparseArray<RestrictedTemplate>()
    override var adIndex = -1

    /**
     * Opens the editor straight away unless the screen was opened for a brand kit or YouTube pick.
     * In that case Edit opens the editor, and Add saves the video with upload set to the brand kit
     * context or YouTube.
     */
    fun askUserToEditOrAdd(project: VideoProject) {
        if (brandKitContext == null && !openInYouTube) {
            openVideoEditor(project, null)
        } else {
            showCompat(alertCompatResourceFragment(this, R.string.edit_your_videos_for_free_using_our_video_editor, null) {
                positiveButton(R.string.edit) { openVideoEditor(project, null) }
                negativeButton(R.string.add) { saveVideo(project, true, brandKitContext, openInYouTube) }
            })
        }
    }

    /**
     * Pushes the USER_PDFS screen into R.id.container with the project as JSON and
     * argInitiateMerge set, sliding in from the right. Nothing happens without a toolbar activity.
     */
    open fun openMergePdfs(project: Project) {
        FragmentUtils.toolbarActivity(this)?.let { activity ->
            activity.showFragment(Screen.USER_PDFS.create().withArgs("argProject" to toJson(project), "argInitiateMerge" to true), R.id.container, Transition.RIGHT, true)
        }
    }

    /**
     * Always true, so the base class pages this list.
     */
    override fun isPaginated(): Boolean = true

    override val screen: Screen?
        get() = projectScreen

    abstract val projectScreen: Screen

    open val initialOffset: Long
        get() = 0

    /**
     * Builds the form body for a page request. A refresh asks for nextpage 0; a later page asks
     * from the item count in this fragment's pagination data, e.g. 40 items already paged gives
     * nextpage=40.
     */
    fun paginationParams(refresh: Boolean): FormBody.Builder {
        val builder = FormBody.Builder()
        builder.add("nextpage", if (refresh) "0" else paginationOf(this).itemCount.toString())
        return builder
    }

    /**
     * Ads show for free users and trial users, unless the prefsKeyProjectsAdsEnabled preference is
     * switched off (it defaults to on).
     */
    override fun isAdsShown(): Boolean =
            (!isPremium() || isPremiumTrial()) &&
            Prefs.getPreferences(null).getBoolean("prefsKeyProjectsAdsEnabled", true)

    /**
     * Number of items between ads. Full premium users get 0; everyone else gets the row interval
     * preference (default 5) times spanCount, e.g. 5 rows × 2 columns = 10 items.
     */
    override val adInterval: Int get() =
        if (isPremium() && !isPremiumTrial())
            0
        else
            Prefs.getPreferences(null).getInt("prefsKeyProjectsAdRowInterval", 5) * spanCount

    /**
     * Takes the span count from the fragment base class; the ad interval and ad start values are
     * both multiplied by it.
     */
    override val spanCount: Int
        get() = super<PaginatedRecyclerScreenFragment>.spanCount

    /**
     * Ads are carried as Project items whose index is set. That index is what tells them apart
     * from real projects in indexOfItem and itemPresent.
     */
    override fun createAdItem(index: Int, ad: PromoApp): FolderItem {
        // A plain Project acts as the carrier, so an ad item passes every FolderItem and Project
        // type check; only its index marks it as an ad.
        val g = Project()
        g.index = index
        g.setAd(ad)

        return g
    }

    override fun getAdFor(item: FolderItem): PromoApp? = item.ad

    /**
     * When true, loadData2 adds 64dp more bottom padding so the last row clears the button.
     */
    open fun hasBottomButton() = false
    /**
     * Hook called with the navigation bar's bottom inset each time insets are applied to the list;
     * the default ignores it.
     */
    open fun onBottomInset(bottomInset: Int) = Unit

    /**
     * A project whose index is null reads as -1, so itemPresent and isAdAt treat it as a real
     * project.
     */
    override fun indexOfItem(item: FolderItem): Int = item.index ?: -1

    /**
     * Parses a project of [dataKey] from its JSON, or returns null to skip it.
     */
    abstract fun parseProject(dataKey: String, jo: JSONObject): Project?

    open fun insertProjects(refresh: Boolean, dataKey: String, result: JSONArray?) {
        // A null result skips parsing, but the refresh is still finished and the loading state
        // cleared below.
        if (result != null) {
            // Collects the parsed projects of this page; the lambda below returns null for entries
            // to leave out.
            val l = ArrayList<Project>()

            mapJsonObjectsTo(result, l) { joProject ->
                val project = parseProject(dataKey, joProject)

                // On refresh every parsed project is kept. On a later page, a project that
                // updateItem finds already listed is updated in place and left out, so rows that
                // shifted between pages are not shown twice.
                if (project != null && (refresh || !updateItem(project) { it == project }))
                    project
                else
                    null
            }

            // A refresh resets paging for the key and replaces its cached list. The visible list
            // only changes when the key is this screen's own dataKey, because results for other
            // keys may pass through here.
            if (refresh) {
                resetPagination(dataKey)
                putProjects(dataKey, l.toMutableList())

                if (dataKey == this.dataKey)
                    addItems(l)
            } else {
                // A later page is appended to the in-memory cache for the key and saved again. If
                // nothing is cached in memory for that key, only the visible list grows.
                Cache.templateCache[dataKey]?.let {
                    it.addAll(l)
                    putProjects(dataKey, it)
                }

                if (dataKey == this.dataKey)
                    // Pages after the first get ads woven in with setPrevious false; addItems,
                    // used on refresh, passes true.
                    addAll(withAds(l, false))
            }
        }

        onRefreshFinished()

        // The page that was loading has arrived, which also drops the loading footer.
        if (dataKey == this.dataKey)
            setLoading(false)
    }

    /**
     * In-memory cache first. Otherwise the list saved in user prefs under the screen key and
     * Cache.keySuffix is read back.
     */
    override val cache: List<FolderItem>
        get() {
            val screenName = dataKey

            return Cache.templateCache[screenName] ?: try {
                val list = Prefs.getJson(
                    userPrefs(),
                    "prefsKeyProjectsCacheFor_$screenName${Cache.keySuffix}",
                    object : TypeToken<List<Project>>() {}
                )

                // The stored list only goes into memory, along with its paging state, when stored
                // pagination data exists too; a stored "{}" counts as none. Without it the list is
                // still returned, but the next read goes to prefs again.
                if (list.isNotEmpty()) {
                    // A failure to read the pagination data is logged and treated as missing, so
                    // the project list is still returned.
                    val paginationWithItems = try {
                        userPrefs().getString("prefsKeyProjectsPaginationDataFor$screenName${Cache.keySuffix}", null)
                            ?.takeUnless { it == "{}" }
                            ?.let { fromJson(it, object : TypeToken<PaginationData>() {}, "") }
                    } catch (t: Throwable) {
                        Logger2.logError(t)
                        null
                    }

                    if (paginationWithItems != null) {
                        Cache.templateCache.put(screenName, list.toMutableList())

                        // Copies the four saved paging fields into the live pagination data of the
                        // screen, so the next page request continues from the saved count.
                        with(getPaginationData(screenName)) {
                            lastPage = paginationWithItems.lastPage
                            itemCount = paginationWithItems.itemCount
                            lastUpdate = paginationWithItems.lastUpdate
                            morePages = paginationWithItems.morePages
                        }
                    }
                }

                list
            } catch (t: Throwable) {
                Logger2.logException(t)
                Prefs.remove(userPrefs(), "prefsKeyProjectsCacheFor_$screenName${Cache.keySuffix}")

                emptyList()
            }
        }

    /**
     * Ads are inserted before the base class adds the items.
     */
    override fun addItems(newItems: Collection<FolderItem>?) {
        super<PaginatedRecyclerScreenFragment>.addItems(newItems?.let { withAds(newItems, true) })

        val screenName = dataKey

        // Saves only the real projects. Ad carriers are Project instances too, so itemsWithoutAds
        // must run before filterIsInstance.
        putProjects(screenName, itemsWithoutAds().filterIsInstance<Project>().toMutableList())
    }

    /**
     * Removes the first list item equal to the given one; subclasses may do more.
     */
    open fun deleteProject(project: FolderItem) {
        removeFirst { it == project }
    }

    /**
     * Position of the first ad. It is the row interval preference (default 3 here, 5 in
     * adInterval) times spanCount, but only when the selected drawer item shows ads; otherwise 0.
     */
    override val adStart: Int get() {
        val item = (activity as? DrawerActivity)?.selectedItem as? DrawerItem

        return if (item != null && item.showsAds)
            Prefs.getPreferences(null).getInt("prefsKeyProjectsAdRowInterval", 3) * spanCount
        else
            0
    }

    /**
     * Hands the items to OurAdList's insertAds, which places ad items among them.
     */
    fun withAds(newItems: Collection<FolderItem>, setPrevious: Boolean): Collection<FolderItem> {
        return newItems.insertAds(setPrevious)
    }

    /**
     * Same persistence as addItems, but the inserted items get no ads added.
     */
    override fun insertItems(start: Int, newItems: Collection<FolderItem>) {
        super<PaginatedRecyclerScreenFragment>.insertItems(start, newItems)

        val screenName = dataKey

        putProjects(screenName, itemsWithoutAds().filterIsInstance<Project>().toMutableList())
    }

    /**
     * A copy of the list without ad items, i.e. without items that have an index.
     */
    open fun itemsWithoutAds(): ArrayList<FolderItem> = items.filterTo(ArrayList()) { !itemPresent(it) }

    fun itemPresent(item: FolderItem): Boolean = indexOfItem(item) != -1

    /**
     * After the base class loads, the list is labelled, spaced and padded for the bottom
     * navigation.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        // Registers the recycler view with projects.projectList under a label made from
        // projectScreen's name, capitalised, with spaces removed.
        projects.projectList.set(recyclerView, capitalizeWords(toWords(projectScreen.name)).replace(" ", "", false))
        // Starts the set of generated preview ids over for this list.
        ProjectViewHolder.generatedPreviewIds.clear()

        // 4dp padding on every side of the grid.
        val padding = dp(4)
        recyclerView.setPadding(padding, padding, padding, padding)

        // Inside a DrawerActivity the bottom padding becomes the bottom navigation height, plus
        // 64dp when hasBottomButton, plus the 4dp already set, so the last row is not hidden.
        if (activity is DrawerActivity) {
            val list = recyclerView
            Logger2.setPaddingBottom(getDimensionPixels(R.dimen.bottom_navigation_height) + (if (hasBottomButton()) dp(64) else 0) + list.paddingBottom, list)
        }

        // Passes the navigation bar's bottom inset to onBottomInset each time insets are applied.
        recyclerView.setOnApplyNavigationBarInset {
            onBottomInset(it.systemWindowInsetBottom)
        }
    }

    /**
     * Color palettes must be cached before a refresh. Otherwise they are fetched first and the
     * refresh runs in the callback; without an activity no refresh happens.
     */
    override fun refresh() {
        if (Cache.colorPalettes != null)
            super.refresh()
        else
            activity?.let {
                fetchColorPalettes(it) {
                    super.refresh()
                }
            }
    }

    /**
     * Ads get the ad holder, and every type other than -1 and -2 gets a project holder. Types -1
     * and -2 fall to the base class and use the pagination progress layout.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<FolderItem> {
        return when {
            isAdViewType(viewType) -> ProjectAdViewHolder(this, v)
            viewType != -2 && viewType != -1 -> ProjectViewHolder(this, v, false)
            else -> super<PaginatedRecyclerScreenFragment>.createViewHolder(viewType, v)
        }
    }

    // 1 is a video project, 100 an ad and 0 any other project
    override fun getItemViewType(position: Int): Int {
        // VideoProject is tested before the ad check, so a video item always gets type 1.
        return if (items[position] is VideoProject) 1 else if (isAdAt(position)) 100 else 0
    }

    override fun getLayoutRes(viewType: Int): Int {
        return when {
            isAdViewType(viewType) -> R.layout.item_our_ad_project
            // Type 1 uses the video cell; every other non-ad type uses the regular project cell.
            viewType != -2 && viewType != -1 -> if (viewType == 1) R.layout.item_project_video else R.layout.item_project
            else -> {
                // Both base types, -1 and -2, end up with the pagination progress row.
                super<PaginatedRecyclerScreenFragment>.getLayoutRes(viewType)
                R.layout.progress_pagination
            }
        }
    }

    /** Ads are listed with view type 100 (see getItemViewType). */
    fun isAdViewType(viewType: Int) = viewType == 100

    /**
     * True when the item at position has an index, which marks it as an ad.
     */
    override fun isAdAt(position: Int): Boolean {
        return itemPresent(items[position])
    }

    // A failed promo unlock leaves the ad in the list as it was.
    override fun onUnlockFailed() = Unit

    /**
     * Turns the list index into an adapter position. It returns null when the item is not listed,
     * the view is not created, or no project holder is bound at that position. Callers use a null
     * result to skip work for off-screen items.
     */
    fun findViewHolder(item: FolderItem): ProjectViewHolder? {
        val position = toAdapterPosition(items.indexOf(item))

        if (position >= 0 && FragmentUtils.isViewCreated(this)) {
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            if (holder is ProjectViewHolder) return holder
        }

        return null
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdExecuteAction" -> if (event.number == hashCode()) {
                // A VideoPart.Type payload starts a new video; any other payload is an action on
                // pendingProject.
                when (event.payload as? VideoPart.Type) {
                    VideoPart.Type.VIDEO -> {
                        // Video picking with online options off and a separate GIF option offered.
                        startActivity(activity?.intentFor<VideoPickerActivity>(
                                "argMediaPickingFlow" to "VIDEO",
                                "argDisableOnlineOptions" to true,
                                "argOfferSeparateGifOption" to true
                        ))
                    }
                    VideoPart.Type.IMAGE -> {
                        startActivity(activity?.intentFor<PhotoPickerActivity>(
                                "argMediaPickingFlow" to "IMAGE_FOR_VIDEO",
                                "argOfferSeparateGifOption" to true
                        ))
                    }
                    // A blank video is created untitled, placed at the top of the list and opened
                    // in the editor.
                    VideoPart.Type.BLANK -> {
                        val activity = activity ?: return
                        val project = VideoProject.createUntitled(activity)
                        updateOrInsertProject(project, true)
                        openVideoEditor(project, null)
                    }
                    else -> {
                        // Without a pending project the action has nothing to act on and is
                        // dropped.
                        val project = pendingProject ?: return

                        when (project) {
                            is Project -> {
                                when (event.payload as? Action) {
                                    Action.IMPORT,
                                    Action.EDIT -> onProjectClick(project)
                                    Action.VIEW -> onPagesChanged(project)
                                    // Logs the PDF view with its page count and size in MB (-1
                                    // when the file size can't be read), then opens the viewer
                                    // without editing options.
                                    Action.VIEW_ANNOTATE_SIGN -> project.withPdfPages {
                                        AnalyticsLogger.logEventWithFlags(
                                                "View PDF",
                                                mapOf(
                                                        "via" to "feed",
                                                        "pages" to it.pageCount.toString(),
                                                        "size_mb" to sizeInMb(it).toString()
                                                )
                                        )

                                        startActivity(activity?.intentFor<ViewerActivity>("argProject" to toJson(it), "argSkipEditingOptions" to true))
                                    }
                                    // Sends based_on with the project id to the company's designs
                                    // endpoint. The response is parsed under the dataKey captured
                                    // before the request and inserted at the top; a missing result
                                    // shows an error toast.
                                    Action.DUPLICATE -> {
                                        val key = dataKey
                                        // View.VISIBLE shows the loading row and View.GONE hides it; the same
                                        // pair wraps every request below.
                                        showProgress(View.VISIBLE)

                                        val context = activity?.applicationContext
                                        val joParams = JSONObject().put("based_on", project.id)
                                        // The folder is only sent for projects inside a folder,
                                        // i.e. with a non-zero id.
                                        if (project.folderId != 0L) joParams.put("folder", project.folderId)

                                        FirestarterK<JSONObject>(context, String.format("brand/companies/%s/designs", companyId()), toRequestBody(joParams), EnvironmentConfig.getApiUrl()) { response ->
                                            showProgress(View.GONE)
                                            val json = response.result

                                            if (json != null)
                                                parseProject(key, json)?.let { updateOrInsertProject(it, true) }
                                            else
                                                toastError(this)
                                        }
                                    }
                                    // With storage permissions, merging starts right away.
                                    // Otherwise the project is parked with pendingMerge true, and
                                    // the 9001 permission result opens the merge.
                                    Action.MERGE -> project.withPdfPages {
                                        if (PermissionUtils.checkPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 9001)) {
                                            openMergePdfs(it)
                                        } else {
                                            pendingProject = it
                                            pendingFormat = null
                                            pendingMerge = true
                                        }
                                    }
                                    // When splitPdf returns false, the project and the PDF format
                                    // are parked so a 9001 permission result can call splitPdf
                                    // again.
                                    Action.SPLIT -> project.withPdfPages {
                                        val format = ExportFormat.PDF

                                        if (!splitPdf(this, it, format)) {
                                            pendingProject = it
                                            pendingFormat = format
                                            pendingMerge = false
                                        }
                                    }
                                    // Orders print of every page, e.g. a 3 page project sends [0,
                                    // 1, 2].
                                    Action.ORDER_PRINT -> project.withPdfPages {
                                        startActivity(
                                                activity?.intentFor<OrderPrintActivity>(
                                                        "argProject" to toJson(it),
                                                        "argPrintPages" to it.pages.indices.toList().toIntArray()
                                                )
                                        )
                                    }
                                    // Each of these export actions starts ExportActivity through
                                    // exportProject with its flow, once PDF page details are
                                    // loaded.
                                    Action.PRINT -> project.withPdfPages { exportProject(it, ExportFlow.PRINT) }
                                    Action.DOWNLOAD -> project.withPdfPages { exportProject(it, ExportFlow.DOWNLOAD) }
                                    Action.SHARE -> project.withPdfPages { exportProject(it, ExportFlow.SHARE) }
                                    // EXPORT_2 uses the same SHARE flow as SHARE.
                                    Action.EXPORT_2 -> project.withPdfPages { exportProject(it, ExportFlow.SHARE) }
                                    Action.CONVERT -> project.withPdfPages { exportProject(it, ExportFlow.CONVERT) }
                                    // Opens the team screen with the project as it is, without
                                    // loading PDF pages.
                                    Action.TEAM_UP -> {
                                        startActivity(activity?.intentFor<TeamActivity>("argProject" to toJson(project)))
                                    }
                                    // Both actions call the project's deleteProject with the
                                    // toolbar activity.
                                    Action.DELETE,
                                    Action.ARCHIVE -> {
                                        project.deleteProject(FragmentUtils.toolbarActivity(this)!!)
                                    }
                                    Action.SETTINGS -> {
                                        startActivity(activity?.intentFor<ProjectSettingsActivity>("argProject" to toJson(project)))
                                    }
                                    else -> {}
                                }
                            }
                            is VideoProject -> {
                                when (event.payload as? VideoAction) {
                                    // Renders and saves the video without uploading.
                                    VideoAction.SAVE -> saveVideo(project)
                                    VideoAction.UPLOAD_TO_MY_ASSETS_2 -> saveVideo(project, true, BrandKitContext.USER_ASSETS)
                                    VideoAction.UPLOAD_TO_WORKSPACE_ASSETS_2 -> saveVideo(project, true, BrandKitContext.COMPANY_ASSETS)
                                    // If YouTube is not installed its store page opens and nothing
                                    // is saved; otherwise the video is saved and published to
                                    // YouTube.
                                    VideoAction.UPLOAD_TO_YOUTUBE_2 -> {
                                        val app = App.YOUTUBE

                                        if (!app.isInstalled(requireContext())) {
                                            activity?.let { openUrl(it, app.storeLink()) }
                                            return
                                        }

                                        saveVideo(project, true, youTube = true)
                                    }
                                    VideoAction.EDIT -> openVideoEditor(project, null)
                                    // Opens the exported file for the assembled extension through
                                    // an app chooser.
                                    VideoAction.VIEW -> {
                                        val activity = activity

                                        if (activity != null) {
                                            val context = this.activity ?: return
                                            openFile(activity, project.getExportFile(context, project.assembledFileExtension), chooser = true)
                                        }
                                    }
                                    // An up to date export is shared right away. Otherwise
                                    // saveVideo runs with upload true and no target context, so
                                    // the video is rendered first.
                                    VideoAction.SHARE -> {
                                        val activity = activity ?: return

                                        if (project.isExportUpToDate(activity, project.assembledFileExtension)) {
                                            val context = this.activity ?: return
                                            val extension = project.assembledFileExtension
                                            // The authority is the package name plus
                                            // ".fileprovider", which must match the provider the
                                            // app declares.
                                            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", project.getExportFile(context, extension))
                                            // Without an assembled extension the MIME type falls
                                            // back to the first default video extension.
                                            val mimeType = mimeTypeFor(extension ?: Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.first())
                                            val shareIntent = Intent("android.intent.action.SEND")
                                            shareIntent.type = mimeType
                                            // Grants read permission on the URI to the receiving app.
                                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            shareIntent.putExtra("android.intent.extra.STREAM", uri)
                                            var error: Throwable? = null

                                            // Offer sharing to Facebook Reels next to the regular share targets when it is available
                                            try {
                                                var reelsIntent = Intent("com.facebook.reels.SHARE_TO_REEL")
                                                reelsIntent.setDataAndType(uri, mimeType)
                                                reelsIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", stringResource(R.string.facebook_app_id))
                                                reelsIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                                                // If an app handles the Reels intent and share
                                                // targets exist, a chooser is shown with Reels added
                                                // as an extra first option. If no share target
                                                // exists, the Reels intent starts alone. If nothing
                                                // handles Reels, the plain share intent starts.
                                                if (context.packageManager.queryIntentActivities(reelsIntent, 0).isNotEmpty()) {
                                                    if (context.packageManager.queryIntentActivities(shareIntent, 0).isNotEmpty())
                                                        reelsIntent = Intent.createChooser(shareIntent, stringResource(R.string.complete_action_using))
                                                                .putExtra("android.intent.extra.INITIAL_INTENTS", arrayOf<Parcelable>(reelsIntent))
                                                } else {
                                                    reelsIntent = shareIntent
                                                }

                                                context.startActivity(reelsIntent)
                                            } catch (t: Throwable) {
                                                error = t
                                                Logger2.logError(t)
                                            }

                                            // Any failure above is logged and falls back to
                                            // starting the plain share intent.
                                            if (error != null)
                                                context.startActivity(shareIntent)
                                        } else {
                                            saveVideo(project, true)
                                        }
                                    }
                                    // Inside a toolbar activity with 0 free project slots nothing
                                    // is copied; outside one the check is skipped.
                                    VideoAction.DUPLICATE -> {
                                        val activity = FragmentUtils.toolbarActivity(this)
                                        if (activity != null && activity.freeProjectSlots() == 0) return

                                        showProgress(View.VISIBLE)
                                        // The original's list index is taken before the background
                                        // work starts, so the copy can go right after it.
                                        val position = items.indexOf(project)

                                        // The copy is made off the main thread and placed right
                                        // after the original (DuplicateProjectInsert).
                                        this@Projects.doAsyncTask(task = DuplicateProjectWork(project, position))
                                    }
                                    VideoAction.DELETE -> {
                                        // Deleting needs an activity; without one the action is
                                        // dropped.
                                        project.delete(activity ?: return)
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
            "cmdDeleteProject" ->
                deleteProject(event.project!!)
            "cmdRestrictionsLoaded" ->
                (event.payload as? JSONObject)?.let { restrictions.put(event.delay!!, it) }
            "cmdRestrictedTemplateLoaded" ->
                (event.payload as? RestrictedTemplate)?.let { restrictedTemplates.put(it.id, it) }
            "cmdDeleteVideoProject" ->
                deleteProject(VideoProject(event.text!!))
            "cmdOnTheFlyJpegIsNowThere" -> {
                // Matches a Project by encoded id. When event.delay is set, one of its pages must
                // also have that design id.
                val item = items.firstOrNull { item ->
                    item is Project && item.encodedId == event.text &&
                        (event.delay == null || item.pages.any { page -> page.designId == event.delay })
                }

                if (item != null) {
                    // A false flag records the project's id in generatedPreviewIds; either way
                    // updateItem rebinds the row to show the new preview.
                    if (event.flag == false)
                        ProjectViewHolder.generatedPreviewIds.add((item as Project).encodedId)

                    updateItem(item)
                }
            }
            "cmdUpdateProject" -> {
                // Replaces pendingProject with the updated copy when it is the same project, or a
                // PDF with the event's encoded id, so later menu actions use fresh data. A true
                // flag inserts it at the top; otherwise it is updated in place.
                val project = event.project!!
                val pending = pendingProject as? Project

                if (pending != null && (pending == project || pending.isPdf && pending.encodedId == event.text))
                    pendingProject = project

                updateOrInsertProject(project, event.flag == true)
            }
            "cmdAddVideoProject",
            "cmdAddVideoPart",
            "cmdDeleteVideoPart",
            "cmdUpdateVideoProject",
            "cmdUpdateVideoPart",
            "cmdChangeVideoOrder" -> {
                // Keeps pendingProject in step with the changed video by id. Every command inserts
                // except cmdUpdateVideoProject without a true flag, which only updates in place.
                val project = event.payload as VideoProject

                if ((pendingProject as? VideoProject)?.id == project.id)
                    pendingProject = project

                updateOrInsertProject(project, !(event.command == "cmdUpdateVideoProject" && event.flag != true))
            }
            else -> {
                // Other commands go to the shared handleEvent for the toolbar activity, then to
                // OurAdList's own handler.
                FragmentUtils.toolbarActivity(this)?.let { handleEvent(it, event) }
                // Ads go once the pro features are unlocked
                super<OurAdList>.onEventMainThread(event)
            }
        }
    }

    /**
     * File size in whole MB, rounded, e.g. 2.6 MB gives 3. Any failure is logged and gives -1.
     */
    private fun sizeInMb(project: Project): Long = try {
        fileSizeMb(File(project.path)).roundToLong()
    } catch (t: Throwable) {
        Logger2.logException(t)
        -1L
    }

    /**
     * Logs the export as coming from the feed, then starts ExportActivity with the flow's ordinal
     * and the project as JSON.
     */
    fun exportProject(project: FolderItem, flow: ExportFlow) {
        flow.logExport("feed")

        val intent = activity?.intentFor<ExportActivity>(
                "argExportFlow" to flow.ordinal,
                "argProject" to toJson(project),
                "text" to "feed"
        )

        // Restrictions are only attached when already cached for the project id; nothing is
        // fetched here.
        if (project is Project) {
            val restrictions = restrictions[project.id]
            if (restrictions != null)
                // Restrictions travel in the intent extras.
                intent?.putExtra("argRestrictions", restrictions.toString())
        }

        // Request 9001 is also the permission request code, but results come back through
        // onActivityResult, where RESULT_OK calls onDesignExported.
        startActivityForResult(intent, 9001)
    }

    /**
     * Projects needing a fetch are loaded first, stored with updateProject and passed through
     * again with the fetched copy. Otherwise the viewer opens with the project's cached
     * restrictions, or an empty JSON object.
     */
    fun onPagesChanged(project: FolderItem) {
        if (project is Project) {
            if (project.needsFetch) {
                showProgress(View.VISIBLE)

                fetchProject(activity, project.encodedId) { fetched ->
                    showProgress(View.GONE)

                    if (fetched != null) {
                        activity.updateProject(fetched)
                        onPagesChanged(fetched)
                    } else {
                        toastError(this)
                    }
                }
            } else {
                project.withPdfPages {
                    // Only PDFs log the View PDF event; every project opens the viewer.
                    if (it.isPdf)
                        AnalyticsLogger.logEventWithFlags(
                            "View PDF",
                            mapOf(
                                "via" to "feed",
                                "pages" to it.pageCount.toString(),
                                "size_mb" to sizeInMb(it).toString()
                            )
                        )

                    startActivity(activity?.intentFor<ViewerActivity>("argProject" to toJson(it), "argRestrictions" to (restrictions[it.id] ?: JSONObject()).toString()))
                }
            }
        } else onProjectClick(project)
    }

    /**
     * A PDF opens in the viewer. A design opens the page order screen once formats are cached and
     * user details are ensured. Any other item is treated as a plain tap.
     */
    override fun onPagesClick(project: FolderItem) {
        if (project is Project) {
            if (project.isPdf) {
                onPagesChanged(project)
            } else {
                if (Cache.hasCachedFormats()) {
                    showProgress(View.VISIBLE)

                    activity?.let { context ->
                        ensureUserDetails(context, false) {
                            showProgress(View.GONE)
                            startActivity(activity?.intentFor<PageOrderActivity>("argProject" to toJson(project)))
                        }
                    }
                } else {
                    // Formats are fetched first when not cached, then the same steps as above run.
                    fetchFormats(activity) {
                        showProgress(View.VISIBLE)

                        activity?.let { context ->
                            ensureUserDetails(context, false) {
                                showProgress(View.GONE)
                                startActivity(activity?.intentFor<PageOrderActivity>("argProject" to toJson(project)))
                            }
                        }
                    }
                }
            }
        } else {
            onProjectClick(project)
        }
    }

    // Subclasses that take over some taps (a pick for a brand kit, a merge) answer true for them
    override fun shouldBlockClick(position: Int, data: FolderItem): Boolean = false

    // A PDF kept only on the device opens in the PDF viewer
    override fun onOfflineProjectClick(data: FolderItem) {
        // Only Project items are handled. The file at the project's url opens through viewRawPdf
        // as a feed view, along with its original path.
        val project = data as? Project ?: return
        FragmentUtils.toolbarActivity(this)?.viewRawPdf(File(project.url), "feed", true, project.originalPath)
    }

    /**
     * Video taps open the editor. When the screen was opened to add media
     * (argAddUriToVideoProject), a sticker add opens the editor with that media, and any other add
     * puts the media into this project first. Designs open the design editor and PDFs the PDF
     * editor, unless preventsEditing says no.
     */
    override fun onProjectClick(item: FolderItem) {
        if (item is VideoProject) {
            if (arguments?.containsKey("argAddUriToVideoProject") == true) {
                if (FragmentUtils.args(this).getBoolean("argAsSticker")) {
                    if (findViewHolder(item) != null)
                        openVideoEditor(item, null)
                } else {
                    // Set by the crop callback. The completion then skips opening the editor,
                    // since the crop flow took over.
                    var cropped = false

                    showProgress(View.VISIBLE)
                    item.addVideoOrImage(
                        activity ?: return,
                        FragmentUtils.args(this).getString("argAddUriToVideoProject")!!,
                        FragmentUtils.args(this).getBoolean("argFromImage"),
                        FragmentUtils.args(this).getBoolean("argFromGif"),
                        -1,
                        {
                            cropped = true
                            showProgress(View.GONE)
                        }
                    ) { _, _ ->
                        showProgress(View.GONE)
                        if (!cropped) openVideoEditor(item, null)
                    }
                }
                // The media argument is removed once used, so later taps just open the editor.
                FragmentUtils.args(this).remove("argAddUriToVideoProject")
            } else if (findViewHolder(item) != null) {
                openVideoEditor(item, null)
            }
        } else if (item is Project && !preventsEditing(activity)) {
            if (item.isPdf) {
                FragmentUtils.toolbarActivity(this)?.let {
                    editPdf(it, item, "feed", false, true)
                }
            } else {
                // Posts cmdDestroyEditor before the design editor is started.
                Event("cmdDestroyEditor").post(0L)
                startActivity(activity?.intentFor<DesignEditorActivity>("argProject" to toJson(item)))
            }
        }
    }

    override fun onOptionsClick(item: FolderItem) {
        if (item is Project) {
            // Unrestricted projects use an empty JSON object. Restricted ones use the cached
            // permissions, which are null until loaded.
            val restrictions: JSONObject? = if (item.isRestricted) restrictions[item.id] else JSONObject()

            if (restrictions == null) {
                // Loads this user's permissions for the template, caches them by project id, then
                // ensures user details and shows options. Only failures hide progress here;
                // showOptions hides it on success.
                showProgress(View.VISIBLE)

                FirestarterK<JSONObject>(activity, String.format("brand/companies/%1\$s/templates/%2\$s/templatepermissions/me", templateCompanyId(), item.id), null, EnvironmentConfig.getApiUrl()) { response ->
                    val json = response.result

                    if (json != null) {
                        this.restrictions.put(item.id, json)

                        activity?.let {
                            ensureUserDetails(it, false) {
                                showOptions(item, json)
                            }
                        }
                    } else {
                        showProgress(View.GONE)
                        toastError(this)
                    }
                }
            } else {
                showProgress(View.VISIBLE)

                activity?.let { context ->
                    ensureUserDetails(context, false) { success ->
                        if (!success && AppUtils.isOnline(activity)) {
                            showProgress(View.GONE)
                            toastError(this)
                        } else {
                            activity?.let {
                                // Loads the dynamic modules before showing the options dialog.
                                DynamicModules.load(it, { showOptions(item, restrictions) }, true)
                            }
                        }
                    }
                }
            }
        } else {
            showOptions(item, null)
        }
    }

    /**
     * Returns null on success, or the logged throwable when showing the options failed.
     */
    fun showOptions(item: FolderItem, restrictions: JSONObject?): Throwable? {
        try {
            // Print-ready designs with unknown printability are checked first, when printing is
            // enabled and allowed by the restrictions. The answer is stored, saved with
            // updateProject, and showOptions runs again. The second call takes the else branch,
            // since isPrintable is now set.
            if (item is Project && item.isPrintReady && item.isPrintable == null && printingEnabled() && hasAccess("function_print_file", restrictions) && canPrint(restrictions)) {
                // Whether the design can be printed has to be known before the options are shown
                FirestarterK<JSONObject>(
                    activity,
                    String.format("brand/designs/%s", item.encodedId),
                    null,
                    EnvironmentConfig.getApiUrl()
                ) {
                    val json = it.result

                    if (json != null) {
                        item.isPrintable = json.getBoolean("is_printable")
                        activity.updateProject(item)
                        showOptions(item, restrictions)
                    } else {
                        showProgress(View.GONE)
                        toastError(this)
                    }
                }
            } else {
                showProgress(View.GONE)

                // Marks the item that later cmdExecuteAction events act on.
                pendingProject = item

                if (item is Project) {
                    FragmentUtils.toolbarActivity(this)?.let { activity ->
                        val fragment = DialogScreen.PROJECT_OPTIONS.create().withArgs("argProject" to toJson(item))
                        // The dialog gets this fragment's hashCode as identifier, which
                        // onEventMainThread checks before handling its cmdExecuteAction.
                        FragmentUtils.setUniqueIdentifier(fragment, hashCode().toLong())
                        // Restrictions are only passed to the design options dialog; the video
                        // dialog gets none.
                        if (restrictions != null)
                            FragmentUtils.args(fragment).putString("argRestrictions", restrictions.toString())
                        activity.showDialogFragment(fragment, false)
                    }
                } else if (item is VideoProject) {
                    FragmentUtils.toolbarActivity(this)?.let { activity ->
                        val fragment = DialogScreen.VIDEO_OPTIONS.create().withArgs("argProject" to toJson(item))
                        FragmentUtils.setUniqueIdentifier(fragment, hashCode().toLong())
                        activity.showDialogFragment(fragment, false)
                    }
                }
            }

            return null
        } catch (t: Throwable) {
            Logger2.logError(t)
            return t
        }
    }

    /**
     * Inserting goes to the top and scrolls there; otherwise the equal item is updated in place.
     */
    open fun updateOrInsertProject(project: FolderItem, insert: Boolean) {
        if (insert) {
            val first = items.firstOrNull()
            // Keep an ad in the first row above the inserted project
            val position = if (first != null && itemPresent(first)) 1 else 0
            addOrReplace(project, position) { it == project }
            scrollToItem(position)
        } else {
            updateItem(project) { it == project }
        }
    }

    /**
     * A non-PDF runs l at once. A PDF first needs its page details loaded through its on-screen
     * view holder; if no holder is bound, l does not run.
     */
    fun Project.withPdfPages(l: (project: Project) -> Unit) {
        if (isPdf) {
            findViewHolder(this)?.withProjectDetails(this, true, true) { l(it as Project) }
        } else l(this)
    }

    /**
     * Starts the video editor with request code 9100. modify runs last on the intent, so callers
     * can add extras such as argUpload.
     */
    fun openVideoEditor(project: VideoProject, modify: ((Intent) -> Unit)?) {
        // Company members with assets_manage who upload from a brand kit first pick the target
        // context. The editor then gets the picked context instead of brandKitContext.
        if (useInEditorAfterUpload && brandKitContext != null && isCompanyMember() && hasPermission("assets_manage")) {
            val activity = activity

            if (activity != null) {
                pickBrandKitContext(activity, true, brandKitContext!!) { context ->
                    val intent = this.activity?.intentFor<VideoEditorActivity>(
                        "argProjectId" to project.id,
                        "argBrandKitContext" to context.ordinal,
                        "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUpload
                    )

                    if (intent != null)
                        modify?.invoke(intent)

                    startActivityForResult(intent, 9100)
                }
            }
        } else {
            val intent = activity?.intentFor<VideoEditorActivity>("argProjectId" to project.id)

            if (intent != null) {
                // A sticker add forwards the media URI, extension and sticker flag. Otherwise the
                // editor gets either the brand kit context with its folder and upload flag, or the
                // YouTube flag.
                if (arguments?.containsKey("argAddUriToVideoProject") == true && FragmentUtils.args(this).getBoolean("argAsSticker")) {
                    intent.putExtra("argAddUriToVideoProject", FragmentUtils.args(this).getString("argAddUriToVideoProject")!!)
                        .putExtra("argExtension", FragmentUtils.args(this).getString("argExtension"))
                        .putExtra("argAsSticker", true)
                } else {
                    val context = brandKitContext

                    if (context != null) {
                        intent.putExtra("argBrandKitContext", context.ordinal)
                            .putExtra("argFolderId", folderId)
                            .putExtra("argUseInEditorAfterUploadToBrandKit", useInEditorAfterUpload)
                    } else {
                        intent.putExtra("argYouTube", openInYouTube)
                    }
                }

                modify?.invoke(intent)
            }

            startActivityForResult(intent, 9100)
        }
    }

    /**
     * Renders, and optionally uploads, a video. When storage permission is missing, the project
     * and upload flag are parked and the 9001 permission result calls this again.
     */
    fun saveVideo(project: VideoProject, upload: Boolean = false, targetContext: BrandKitContext? = null, youTube: Boolean = false) {
        // Paid elements that were already purchased have to be rendered by the editor
        if (project.getStickerElements().any { it.paid && it.purchaseJson != null }) {
            // The editor renders these, receiving the upload flag as argUpload.
            openVideoEditor(project) { it.putExtra("argUpload", upload) }
        } else if (PermissionUtils.checkPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 9001)) {
            val activity = activity ?: return
            // saveAsync renders the video, then uploads it to targetContext's assets (upload)
            // or publishes it (YouTube) or shares it; its parameters keep other names:
            // listInPrefs = upload, filesCreator = the target, itemSortKey = the folder and
            // makeTemplate = publish to YouTube.
            project.saveAsync(activity, upload, targetContext, folderId, makeTemplate = youTube)
        } else {
            pendingProject = project
            pendingSave = upload
        }
    }

    /**
     * A successful export from ExportActivity (request 9001) is passed to onDesignExported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            FragmentUtils.toolbarActivity(this)?.let { onDesignExported(it) }
        }
    }

    /**
     * Resumes the action parked before the 9001 permission request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 9001) {
            // A parked Project gets a downloads access toast if any permission was denied;
            // otherwise it is merged or split, depending on pendingMerge.
            val project = pendingProject as? Project

            if (project != null) {
                if (PermissionUtils.anyDenied(grantResults)) {
                    toastMessage(activity, formatStringResource(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, Defaults.appName()))
                } else if (pendingMerge) {
                    openMergePdfs(project)
                } else {
                    pendingFormat?.let { exportFormat ->
                        splitPdf(this, project, exportFormat)
                    }
                }
            } else {
                // A parked video gets a toast when denied; otherwise it is saved again with its
                // parked upload flag.
                val videoProject = pendingProject as? VideoProject

                if (videoProject != null && PermissionUtils.anyDenied(grantResults))
                    toastResource(activity, R.string.please_accept_all_the_requested_permissions_to_continue)
                else if (videoProject != null)
                    saveVideo(videoProject, pendingSave)
            }

            // The pending project, format and merge flag are cleared after every 9001 result,
            // whether granted or not.
            pendingProject = null
            pendingFormat = null
            pendingMerge = false
        }
    }

    /**
     * Reads the screen's arguments. A missing or negative argBrandKitContext leaves
     * brandKitContext null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val brandKitContextInt = arguments?.getInt("argBrandKitContext", -1) ?: -1
        if (brandKitContextInt > -1) {
            // The argument is the enum ordinal, e.g. 1 selects BrandKitContext.values()[1].
            brandKitContext = BrandKitContext.values()[brandKitContextInt]
            folderId = requireArguments().getLong("argFolderId")
        }

        // Both flags are false when their argument is missing.
        useInEditorAfterUpload = arguments?.getBoolean("argUseInEditorAfterUploadToBrandKit") == true
        openInYouTube = arguments?.getBoolean("argYouTube") == true
    }

    override fun onResume() {
        // Read before super.onResume(), so the value from before resuming decides whether cached
        // items are shown.
        val screenNotPreviouslyAdopted = isReloadPending

        super<PaginatedRecyclerScreenFragment>.onResume()

        if (screenNotPreviouslyAdopted) {
            // Shows the cached projects at once, if any, with ads woven in by addItems.
            cache.orEmpty().let {
                if (it.isNotEmpty())
                    addItems(it)
            }
        }
    }

    /**
     * Ad row with a remove button.
     */
    class ProjectAdViewHolder(recycler: OurAdList<FolderItem>, v: View) : OurAdList.AdViewHolder<FolderItem>(recycler, v) {
        val flRemove: View = v.findViewById(R.id.flRemove)

        init {
            val bRemove: View = v.findViewById(R.id.bRemove)
            // The ad leaves the list, until the next refresh
            bRemove.setOnClickListener { validPosition?.let { recycler?.remove(it) } }
        }

        override fun bind(position: Int, item: FolderItem) {
            super.bind(position, item)
            // The remove area is hidden for the ad with id "upgrade" and shown for every other ad.
            flRemove.visibility = if (ad?.id == "upgrade") View.GONE else View.VISIBLE
        }
    }
}
