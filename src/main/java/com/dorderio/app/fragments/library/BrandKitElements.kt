/*
 * Shows the brand kit assets of one type as a paginated grid that can be searched, with folder
 * navigation, add tiles, a per-item options menu, inline renaming, drag-and-drop into folders and
 * media uploads. Loading starts in onPageLoadRequested, and fetchItems builds a URL from the
 * current folder, the page window and the query. It parses the JSON reply through parseItem and
 * passes the items to addItems, which puts the add tiles in front. Adding, renaming, moving and
 * removing send POST, PATCH or DELETE requests, and on success apply the result both to the shown
 * items and to the subclass-owned cachedItems, then post cmdBrandKitItemsUpdated. The folders
 * stack and rootFolderId decide currentFolderId, which feeds dataKey, the endpoint, the empty text
 * and the folder bar; the query is stored per screen in user prefs.
 */
package com.dorderio.app.fragments.library

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickerActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.FolderDragListener
import com.dorderio.app.fragments.FolderDropAndScrollOnDragListener
import com.dorderio.app.fragments.FoldersViewHolder
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.getPagination
import com.dorderio.app.network.DownloadAndOpenFileService
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.canRemoveBackgrounds
import com.dorderio.app.utilities.canUpgrade
import com.dorderio.app.utilities.hasBackgroundRemover
import com.dorderio.app.utilities.hasBrandKitAccess
import com.dorderio.app.utilities.hasProAccess
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.openMedia
import com.dorderio.app.utilities.requireLogin
import com.dorderio.app.utilities.showFeatureNotAvailable
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.hasPermissionsOrRequest
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.setEditableAndFocusable
import com.dorderio.core.util.showEditTextDialogRes
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastText
import com.google.android.material.snackbar.Snackbar
import app.resources.EnvironmentConfig.getApiUrl as apiUrl
import base.accentColor
import resources.color
import app.util.ThemeUtils.getDimensionPixels
import util.dp
import app.util.ThemeUtils.formatString
import app.util.readString
import ui.setOnApplyWindowInsets
import app.util.string
import base.writeString
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.logError
import helpers.reportException
import helpers.setImageResourceCompat
import util.setPaddingBottom
import helpers.setPaddingTop
import com.dorderio.core.util.withArgs
import kotlinx.android.synthetic.main.fragment_brand_kit_elements.*
import app.model.BrandKitAsset
import app.model.BrandKitSourceAsset
import app.model.BrandKitFolder
import org.json.JSONArray
import org.json.JSONObject
import app.editor.PaginatedScrollLockFragment
import app.menu.TintedPopupMenu
import analytics.Analytics
import com.dorderio.app.utilities.appName
import app.search.Searchable
import helpers.isAttached
import helpers.isOnline
import app.search.requireArgs
import ui.screenTag
import ui.setImageTint
import ui.setPreviousFolder
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.activity.SearchContainerActivity
import java.net.URLEncoder
import java.util.Stack
import kotlin.math.max

/**
 * Base for each asset list: a subclass names its assetType, owns cachedItems and supplies parsing,
 * cloning, tile creation (newItemWithNames), setFolder and saveItems, while this class runs the
 * requests, the event handling and the view holders.
 */
@Suppress("LeakingThis")
abstract class BrandKitElements<T : BrandKitAsset> : PaginatedScrollLockFragment<T>(), Searchable {
    /**
     * onItemMenuClick forwards a menu choice made outside this class to onOptionSelected; the
     * unchecked cast relies on the asset belonging to that fragment's element type.
     */
    companion object {
        /** The options menu of a brand kit cell (MenuResultListener) chose [item] for [asset]. */
        @Suppress("UNCHECKED_CAST")
        fun onItemMenuClick(elements: BrandKitElements<*>, asset: BrandKitAsset, position: Int, item: MenuItem) {
            (elements as BrandKitElements<BrandKitAsset>).onOptionSelected(asset, position, item)
        }

        /**
         * Shared by every instance; each media passed through cmdMediaSelected gets this value as
         * willReplaceSvgId, and nothing in this class clears it.
         */
        var replaceSvgId: String? = null
    }

    /**
     * Asset whose download waits for the storage permission; it is downloaded half a second after
     * request 5002 is granted and dropped if the request is denied.
     */
    var pendingItem: BrandKitAsset? = null

    /**
     * Folder id used while the folders stack is empty; submitting a non-empty query sets it back
     * to 0.
     */
    var rootFolderId = 0L

    /**
     * Set in onCreate and read by the options menu, name editing, dragging and the add tiles.
     */
    var editable = false

    /**
     * Only created in the picker, for editable lists of types other than colour, font and folder;
     * its bottomOffset follows the bottom window inset.
     */
    var folderDragListener: FolderDropAndScrollOnDragListener? = null

    /**
     * Taken from argAddFlow; addItems starts the add flow once, then clears both this flag and the
     * argument.
     */
    var addFlowPending = false

    /**
     * Current search text, restored from the arguments or saved state, or else from the last
     * search stored for this screen.
     */
    final override var query = ""

    /**
     * Media picking flows whose upload events are handled for brandKitContext; with the default
     * empty list this list handles none.
     */
    open val emptyFlows: List<MediaPickingFlow> = emptyList()

    /**
     * Flows whose upload events are handled for placeholderContext while isPlaceholderSearchActive
     * holds.
     */
    open val fallbackFlows: List<MediaPickingFlow> get() = emptyFlows

    /**
     * Folders opened from this list, with the innermost on top; a folder selection event pushes
     * one and back pops it.
     */
    val folders = Stack<BrandKitFolder>()

    /**
     * Replaced in onCreate when argBrandKitContext is given; its ordinal travels in events and
     * fragment arguments.
     */
    var brandKitContext = BrandKitContext.defaultContext()
    /**
     * Follows brandKitContext in onCreate: company contexts map to the company placeholders, all
     * others to the user placeholders.
     */
    var placeholderContext = BrandKitContext.defaultPlaceholderContext()

    /**
     * Add tiles are not content, so a list that shows only the ADD tile counts as empty.
     */
    override fun isEmpty(): Boolean = items.size <= addItemCount

    @get:StringRes
    override val emptyTextResId: Int
        get() = when {
            // The first match wins: no kit id gives no text at all, an open folder gives the
            // folder message, an editable list with a loaded cache and no search text gives the
            // "not created yet" message, and anything else reads as no results.
            hasNoKitId -> 0
            currentFolderId > 0L -> R.string.this_folder_is_empty
            editable && !hasNoKitId && cachedItems != null && (!isSearchActive || query.isEmpty()) ->
                R.string.you_have_not_created_any_items_yet_library
            else -> R.string.no_results
        }

    abstract val assetType: BrandKitAssetType

    /** Whether the add tiles are offered; none while a search is shown. */
    open val isAddAllowed: Boolean get() = query.isEmpty()

    // The add placeholder is only shown while the cached list is empty
    open val addItemCount: Int
        get() = when {
            // A null cache (nothing loaded yet) also yields 0, because null is not equal to true;
            // only a loaded, empty cache can show the ADD tile.
            cachedItems?.isEmpty() != true -> 0
            !isAddAllowed -> 0
            !editable -> 0
            hasNoKitId -> 0
            isSearchActive && query.isNotEmpty() -> 0
            else -> 1
        }

    /**
     * Search results on lists other than BrandKit come only from the server, so the stored list is
     * not offered while a query is set.
     */
    override val cache: List<T>
        get() = if (hasNoKitId)
            emptyList()
        else if (isSearchActive && this !is BrandKit && query.isNotEmpty())
            emptyList()
        else
            cachedItems ?: emptyList()

    /**
     * Example: the superclass allows pagination, there is no query and the cache holds three items
     * with access granted, so the result is false. With an empty cache, or a null one, control
     * falls through and the result is true when a kit id exists.
     */
    override fun isPaginationActive(): Boolean {
            if (super.isPaginationActive()) {
                if (!isSearchActive || query.isEmpty()) {
                    val list = cachedItems
                    // With no search text, pagination stays off when a cache exists and brand kit
                    // access is granted, unless the cache is known to be empty; in that case, and
                    // in a search, it stays on only when there is a kit id.
                    if (!(list != null && list.isEmpty()) && (hasBrandKitAccess() && cachedItems != null))
                        return false
                }
                if (!hasNoKitId)
                    return true
            }
            return false
        }

    /**
     * Folder contents are fetched without limit and first, so pagination is off whenever a folder
     * is open.
     */
    override val isPaginationEnabled: Boolean get() = supportsPagination && currentFolderId <= 0L

    /** The cacheable types (colours, fonts, palettes, fields) are fetched in one request. */
    open val supportsPagination: Boolean get() = !assetType.cacheable

    /**
     * The options menu appears only when the superclass allows one and the user has brand kit
     * access.
     */
    override fun hasMenu(): Boolean = super.hasMenu() && hasBrandKitAccess()

    override val isSearchActive: Boolean get() = true

    /**
     * Reordering by drag is off; a long click starts a drag-and-drop into folders instead.
     */
    final override fun canDragItems(): Boolean = false

    open val firstPage: Int get() = 1

    /**
     * A refresh is needed only while nothing is cached and a kit id exists, and then either the
     * superclass asks for one or access is granted.
     */
    final override val needsRefresh: Boolean
        get() = (super.needsRefresh || hasBrandKitAccess()) && !hasNoKitId && cachedItems == null

    override fun getLayoutId(): Int = R.layout.fragment_brand_kit_elements

    /**
     * Example: with a super key of "k" in a company context inside folder 12 the key is
     * "k_company_12"; a search for "logo" on a list other than BrandKit gives "k_user_logo".
     * fetchItems compares it with a captured copy to ignore stale replies.
     */
    final override val dataKey: String
        get() = "${super.dataKey}_${if (brandKitContext.isCompany) "company" else "user"}_${
            if (isSearchActive && this !is BrandKit && query.isNotEmpty()) query else currentFolderId.toString()
        }"

    /**
     * Asks the folder list of this context and type to refresh as well, except when this list
     * shows the folders itself.
     */
    final override fun onRefresh() {
        if (assetType != BrandKitAssetType.FOLDER)
            Event("cmdRefreshBrandKitFolders", number = brandKitContext.ordinal, payload = assetType).post(0L)

        super.onRefresh()
    }

    /**
     * Owned by the subclass; null means not loaded yet. Positions in it are shifted by
     * addItemCount against the shown items.
     */
    abstract val cachedItems: MutableList<T>?

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Types mapped to null get no test key on the recycler view.
        val testKey: TestKey? = when (assetType) {
            BrandKitAssetType.COLOR -> brandKit.colorList
            BrandKitAssetType.PALETTE, BrandKitAssetType.FONT, BrandKitAssetType.FOLDER, BrandKitAssetType.CONTENT -> null
            BrandKitAssetType.IMAGE -> brandKit.imageList
            BrandKitAssetType.LOGO -> brandKit.logoList
            BrandKitAssetType.ICON -> brandKit.elementList
            BrandKitAssetType.VIDEO -> brandKit.videoList
            BrandKitAssetType.TEXT -> brandKit.textList
        }
        testKey?.set(recyclerView)

        // Base padding on all sides; the bottom navigation and window insets are added on top of
        // it.
        val padding = dp(4)
        recyclerView.setPadding(padding, padding, padding, padding)

        // Only a top-level list in a drawer activity reserves room for the bottom navigation; a
        // list nested in another BrandKitElements leaves that to the outer one.
        if (activity is DrawerActivity && parentFragment !is BrandKitElements<*>)
            recyclerView.setPaddingBottom(getDimensionPixels(R.dimen.bottom_navigation_height) + recyclerView.paddingBottom)

        if (assetType != BrandKitAssetType.COLOR && assetType != BrandKitAssetType.FONT && assetType != BrandKitAssetType.FOLDER &&
            editable && brandKitContext.isPicker) {
            folderDragListener = FolderDropAndScrollOnDragListener(this)
            recyclerView.setOnDragListener(folderDragListener)
        }

        // Captured once, so each insets pass adds the inset to the same baseline instead of piling
        // up.
        val initialTopPadding = recyclerView.paddingTop
        val initialBottomPadding = recyclerView.paddingBottom

        recyclerView.setOnApplyWindowInsets { insets ->
            if (brandKitContext == BrandKitContext.SETUP)
                setPaddingTop(insets.systemWindowInsetTop + initialTopPadding)

            // Nested lists skip the bottom inset, as with the navigation padding above.
            if (parentFragment !is BrandKitElements<*>)
                setPaddingBottom(insets.systemWindowInsetBottom + initialBottomPadding)

            folderDragListener?.bottomOffset = insets.systemWindowInsetBottom
        }
    }

    /**
     * On becoming visible in a search container outside the brand assets screen, the current query
     * is posted for other screens.
     */
    override fun onUserVisibilityChanged(value: Boolean) {
        super.onUserVisibilityChanged(value)

        if (value && isSearchActive && activity is SearchContainerActivity && parentScreen?.screen != Screen.BRAND_ASSETS)
            Event("cmdNewSearchString", query).post(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A query found in the arguments or saved state wins; the stored last search is only a
        // fallback.
        restoreQuery(arguments, savedInstanceState)

        if (query.isEmpty())
            // Stored under a key per screen name, so screen must not be null here.
            query = userPrefs().readString("prefsKeyLastSearchFor_" + screen!!.name)

        if (arguments?.containsKey("argBrandKitContext") == true) {
            // The argument is an ordinal into BrandKitContext.values().
            brandKitContext = BrandKitContext.values()[requireArgs().getInt("argBrandKitContext")]
            placeholderContext = if (brandKitContext.isCompany) BrandKitContext.COMPANY_PLACEHOLDERS else BrandKitContext.USER_PLACEHOLDERS
        }

        // Example: a user context is editable; a company context is editable only with the
        // "assets_manage" permission; any placeholder context never is.
        editable = (!brandKitContext.isCompany || isPermitted("assets_manage")) && !brandKitContext.isPlaceholders

        addFlowPending = arguments?.getBoolean("argAddFlow") == true
    }

    /**
     * Section headers span the full row.
     */
    override fun isFullSpanItem(item: T): Boolean = item.type == "SECTION"

    /**
     * A list without a kit id never reports an outdated cache.
     */
    override fun isCacheOutdated(dataKey: String): Boolean = super.isCacheOutdated(dataKey) && !hasNoKitId

    /**
     * Requires checkAccess for use first. Setup expands the app bar and the picker previews the
     * image, then cmdBrandKitElementSelected is posted; outside the picker a hosting picker or
     * container activity is finished.
     */
    fun selectItemWithFlow(item: BrandKitAsset, flow: MediaPickingFlow?) {
        if (checkAccess(sourceUse = true)) {
            if (brandKitContext.isSetup)
                toolbarActivity()?.setAppBarExpanded(true)
            else if (brandKitContext.isPicker)
                item.showImagePreview()

            Event("cmdBrandKitElementSelected", number = screenTag(), payload = item, extra = brandKitContext, flow = flow).post(0L)

            if (!brandKitContext.isPicker && (activity is MediaPickerActivity || activity is ContainerActivity))
                activity?.finish()
        }
    }

    /**
     * Returns true only with brand kit access. A user who is not logged in and can upgrade is sent
     * to login; anyone else gets a toast and a feature-not-available screen labelled "Use
     * <target>" or "Add <target>".
     */
    fun checkAccess(target: String = screenName ?: "Brand Kit Elements", sourceUse: Boolean = false): Boolean {
        var goodToGo = false

        if (!isLoggedIn() && canUpgrade())
            requireLogin()
        else if (hasBrandKitAccess())
            goodToGo = true
        else {
            toast(R.string.upgrade_now_to_unlock_brand_kit)
            activity.showFeatureNotAvailable("${if (sourceUse) "Use" else "Add"} $target")
        }

        return goodToGo
    }

    /**
     * Posts the folder bar state: the name of the top folder (null at root), the context ordinal,
     * the query, the type and the current folder id, with setup as the enabled flag.
     */
    fun showFolders(setup: Boolean) {
        val folderName = if (folders.empty()) null else folders.peek().name
        Event(
            "cmdShowBrandKitFolders", folderName, brandKitContext.ordinal, query, assetType,
            enabled = setup, id = currentFolderId
        ).post(0L)
    }

    /** A request of this list failed: the progress goes and the connection error shows. */
    open fun onRequestFailed(indefinite: Boolean) {
        hideProgress()
        showConnectionError(indefinite)
    }

    /**
     * The second line of the message depends on whether the activity is online; an indefinite
     * snackbar gets an OK action, and a long one has no action.
     */
    fun showConnectionError(indefinite: Boolean) = showSnackbar(
        "${string(R.string.could_not_access_your_brand_kit)}\n${
            string(if (activity?.isOnline() == true) R.string.please_try_again_soon else R.string.please_check_your_connection)
        }",
        if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG,
        color(R.color.error),
        if (indefinite) string(android.R.string.ok) else null
    )

    /**
     * Back leaves the open folder before it leaves the screen, but only while no child fragment is
     * on the back stack; the list then reloads from the first page for the parent folder or the
     * root.
     */
    final override fun handleBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0 && !folders.empty()) {
            folders.pop()
            resetPagination()
            refreshList()
            return true
        }

        return super.handleBackPressed()
    }

    /**
     * Handles events from other screens and from the upload pipeline; every branch checks that the
     * event concerns this list's type, context or flows.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        when (event.command) {
            "cmdBrandKitItemsUpdated" -> {
                // A list that is not on screen refreshes on any update of its type; a shown one
                // refreshes only when the event is flagged enabled.
                if ((event.enabled == true || view?.isShown != true) && event.payload == assetType) {
                    refreshList()
                    showFolders(false)
                }
            }
            "cmdNewSearchString" -> {
                // Takes the query of another screen only while visible in a search container
                // outside brand assets, and only if the list is empty or the text differs.
                if (event.number != 0 && isUserVisible && (isEmpty() || query != event.text) && activity is SearchContainerActivity &&
                    parentScreen?.screen != Screen.BRAND_ASSETS)
                    onQueryTextSubmit(event.text ?: "")
            }
            "cmdNotifyProUnlocked" -> reload()
            "cmdBrandKitElementSelected" -> {
                // Handles a folder chosen in this same context: it is pushed, and the list
                // restarts from the first page inside it.
                if (assetType == event.extra && activity?.isFinishing == false && isAttached()) {
                    val folder = event.payload
                    if (folder is BrandKitFolder && brandKitContext == BrandKitContext.values()[event.number]) {
                        folders.push(folder)
                        resetPagination()
                        refreshList()
                    }
                }
            }
            "cmdUpdateParentIdOfElement" -> { // Moves an element into another folder
                // Moves only items that this list shows, with no search text, and while it is
                // attached.
                val item = event.payload as? BrandKitAsset
                if (item != null && items.contains(item) && isAttached() && (!isSearchActive || query.isEmpty())) {
                    Analytics.trackEvent("Drop library element", mapOf("item" to item.type))

                    // Without an explicit target the item goes to the parent of the current
                    // folder. Example: with the stack [A, B] it moves to A; with [A] getOrNull
                    // returns null, which means the root.
                    var targetFolder: BrandKitAsset? = event.extra as? BrandKitAsset
                    if (targetFolder == null)
                        targetFolder = folders.getOrNull(folders.size - 2)

                    // If the item's cell is not bound on screen, the move is dropped without a
                    // request.
                    val holder = recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(items.indexOf(item)))
                        as? BrandKitElements<T>.ElementViewHolder ?: return

                    val newFolderId = (targetFolder as? BrandKitFolder)?.folderId2 ?: 0L

                    // Only a folder or the root can be a target; any other asset as extra is
                    // ignored.
                    if (targetFolder == null || targetFolder is BrandKitFolder) {
                        val previousFolderId = currentFolderId
                        val updatedItem = cloneItem(item as T)

                        // The root is sent as -1 rather than 0.
                        updatedItem.folderId = if (newFolderId > 0L) newFolderId else -1L

                        // Editing is locked while the request runs; the loading state goes to the
                        // enclosing Recycler when nested, else to this list.
                        holder.setEditFocusable(false)
                        ((parentFragment as? Recycler<*>) ?: this).setLoading(true)

                        val body = updatedItem.toJson().toRequestBody()
                        FirestarterK<Any>(
                            activity, "$baseEndpoint/${item.id}", body, apiUrl(),
                            method = MethodType.PATCH,
                            completion = { result ->
                                if (result.data != null) {
                                    // An item that left the current folder is removed, and one
                                    // still in it is replaced in place by id.
                                    if (newFolderId != previousFolderId)
                                        remove(item)
                                    else
                                        updateItem(updatedItem) { it.id == item.id }
                                } else
                                    showConnectionError(true)

                                holder.setEditFocusable(true)
                                hideProgress()
                            }
                        )
                    }
                }
            }
            "cmdPhotoUploadProgressUpdate" -> {
                // The same filter guards all four upload handlers: a flow from emptyFlows with
                // this context, or, during a placeholder search, a flow from fallbackFlows with
                // the placeholder context.
                if ((event.flow in emptyFlows && event.payload == brandKitContext) ||
                    (isPlaceholderSearchActive && event.flow in fallbackFlows && event.payload == placeholderContext)) {
                    if (activity?.isFinishing == false && isAttached()) {
                        val progress = event.number
                        flProgress?.visibility = View.VISIBLE

                        // Progress 0 changes nothing. Example: 40 sets a determinate bar at 40;
                        // 100 sets the bar to 100, and 10 ms later it turns indeterminate.
                        if (progress > 0) {
                            if (progress == 100) {
                                // The delayed block runs after the progress is set to 100 below.
                                runDelayed(10L) {
                                    progressBarUpload?.isIndeterminate = true
                                }
                            } else if (progressBarUpload?.isIndeterminate == true)
                                progressBarUpload?.isIndeterminate = false

                            progressBarUpload?.progress = progress
                        }
                    }
                }
            }
            "cmdPhotoUploaded" -> {
                if ((event.flow in emptyFlows && event.payload == brandKitContext) ||
                    (isPlaceholderSearchActive && event.flow in fallbackFlows && event.payload == placeholderContext)) {
                    if (activity?.isFinishing == false && isAttached()) {
                        flProgress?.visibility = View.GONE

                        // An uploaded event must carry media and a flow; the result goes to the
                        // subclass hook onPhotoUploaded.
                        val media = event.media!!
                        val flow = event.flow!!
                        onPhotoUploaded(flow, media)
                    }
                }
            }
            "cmdMediaSelected" -> {
                if ((event.flow in emptyFlows && event.payload == brandKitContext) ||
                    (isPlaceholderSearchActive && event.flow in fallbackFlows && event.payload == placeholderContext)) {
                    if (activity?.isFinishing == false && isAttached()) {
                        flProgress?.visibility = View.VISIBLE
                        progressBarUpload?.isIndeterminate = true

                        val media = event.media!!
                        // The shared replaceSvgId travels with the media through the upload.
                        media.willReplaceSvgId = replaceSvgId

                        // Uploadable media is sent at original size with the flow and the context
                        // from the event; other media is treated as already uploaded and posted
                        // straight back as cmdPhotoUploaded.
                        if (media.isUploadable()) {
                            val activity = activity ?: return
                            EditorUploader(
                                activity,
                                listOf(media),
                                EditorUploader.PhotoResizingLogic.Original,
                                null,
                                event.flow!!,
                                event.payload as BrandKitContext
                            ).startUploads()
                        } else {
                            // The svg extension is set from a case-insensitive ".svg" URL suffix.
                            if (media.url?.endsWith(".svg", true) == true)
                                media.confirmedExtension = "svg"

                            Event("cmdPhotoUploaded", payload = event.payload, media = media, flow = event.flow).post(0L)
                        }
                    }
                }
            }
            "cmdPhotoUploadCancelled" -> {
                // A cancelled upload only hides the progress overlay.
                if ((event.flow in emptyFlows && event.payload == brandKitContext) ||
                    (isPlaceholderSearchActive && event.flow in fallbackFlows && event.payload == placeholderContext)) {
                    if (activity?.isFinishing == false && isAttached())
                        flProgress?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Hook for a finished upload; the default does nothing.
     */
    open fun onPhotoUploaded(flow: MediaPickingFlow, media: Media) {}

    /** A section header spans every column, also in a staggered grid (a plain grid uses isFullSpanItem). */
    open fun setupSectionView(view: View) {
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
    }

    /**
     * Default hooks do nothing, and the default false checks below remove their menu entries in
     * showOptions.
     */
    open fun onRemoveBackground(item: T) {}

    open fun onRemoveSection(item: T) {}

    /**
     * Runs for the edit menu entry.
     */
    open fun T.onEditItem() {}

    /**
     * Called on focus loss in a name field and from the name dialog, where holder may be null.
     */
    open fun onNameChanged(item: BrandKitAsset, holder: NamedElementViewHolder?, name: String) {}

    open fun canEditItem(item: T) = false

    open fun canRemoveBackground(item: T) = false

    open fun canCreateDesign(item: T) = false

    /**
     * An image previews its source with the background-remover flag set; a source asset uses its
     * thumbnail when type3 is 2 and sets the flag when type3 is 1. Other assets are reported as an
     * exception.
     */
    open fun BrandKitAsset.showImagePreview() {
        val (url, imageSize, isBackgroundRemovePreview) = when (this) {
            is BrandKitImage -> Triple(source, size, true)
            is BrandKitSourceAsset -> Triple(if (type3 == 2) thumbUrl else source, size, type3 == 1)
            else -> Triple(null, null, false)
        }

        // Both a URL and a size are needed to open the viewer.
        if (url != null && imageSize != null) {
            val activity = toolbarActivity() ?: return
            val dialog = DialogScreen.IMAGE_VIEWER.create()
            // The background-remover flow is offered only when the user can remove backgrounds and
            // the asset allows it.
            dialog.withArgs(
                "argUrlString" to url,
                "argPreviewUrl" to thumbUrl,
                "argPreviewBlankSize" to imageSize.toJsonString(),
                "argBackRemoverFlow" to (canRemoveBackgrounds() && isBackgroundRemovePreview),
                "item" to toMedia().toJsonString()
            )
            activity.showDialogFragment(dialog, false)
        } else
            reportException(Exception("Clicked view for $type"))
    }

    /**
     * ADD tiles ignore long clicks. In an editable picker with no search text a long click starts
     * a drag carrying the item as local state; otherwise it opens the options when the list is
     * editable or the item has a thumbnail.
     */
    override fun onItemLongClick(position: Int, v: View) {
        val item = items[position]

        if (item.type != "ADD" && item.type != "ADD_EXTRA") {
            if (editable && brandKitContext.isPicker && (!isSearchActive || query.isEmpty())) { // Dragging into folders is only possible in the picker
                Analytics.trackEvent("Start library drag", mapOf("item" to item.type))

                try {
                    val shadow = View.DragShadowBuilder(v)

                    // startDrag serves versions before N, where startDragAndDrop is not available.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        v.startDrag(null, shadow, item, 0)
                    else
                        v.startDragAndDrop(null, shadow, item, 0)

                    notifyItemChanged(0)
                } catch (e: Throwable) {
                    // A failed drag start is logged and not rethrown.
                    logError(e, 6)
                }
            } else if (editable || item.thumbUrl.isNotEmpty())
                showOptions(position, v)
        }
    }

    /**
     * Builds the menu by inflating every entry and removing the ones whose checks fail; kept
     * entries are registered as test keys.
     */
    open fun showOptions(position: Int, v: View) {
        val item = items[position]
        val activity = activity ?: return

        // Sections, and all items outside the picker, anchor at the end; picker items also anchor
        // at the bottom.
        val gravity = if (item.type == "SECTION" || !brandKitContext.isPicker) Gravity.END else Gravity.END or Gravity.BOTTOM

        TintedPopupMenu(activity, v, gravity).apply {
            // The name entry reads "Add name" when the item has no name yet.
            setTitleOverrides(
                R.id.remove_background to R.string.remove_image_background,
                R.id.create_design to R.string.create_design_from_this_image,
                R.id.edit to com.stripe.android.R.string.edit,
                R.id.download to R.string.download,
                R.id.edit_name to (if (item.name.isNullOrEmpty()) R.string.add_name else R.string.edit_name),
                R.id.delete to com.stripe.android.R.string.remove
            )

            inflate(R.menu.brand_kit_element)

            if (canRemoveBackground(item))
                brandKit.button.removeBackground.set(menu.findItem(R.id.remove_background))
            else
                menu.removeItem(R.id.remove_background)

            if (canCreateDesign(item))
                brandKit.button.createDesign.set(menu.findItem(R.id.create_design))
            else
                menu.removeItem(R.id.create_design)

            if (canEditItem(item))
                brandKit.button.edit.set(menu.findItem(R.id.edit))
            else
                menu.removeItem(R.id.edit)

            // View needs a thumbnail, and download needs a description, which download uses as its
            // URL.
            if (item.thumbUrl.isEmpty())
                menu.removeItem(R.id.view)
            else
                brandKit.button.view.set(menu.findItem(R.id.view))

            if (item.description == null)
                menu.removeItem(R.id.download)
            else
                brandKit.button.download.set(menu.findItem(R.id.download))

            // Renaming and removing need an editable list.
            if (editable) {
                brandKit.button.editName.set(menu.findItem(R.id.edit_name))
                brandKit.button.remove.set(menu.findItem(R.id.delete))
            } else {
                menu.removeItem(R.id.edit_name)
                menu.removeItem(R.id.delete)
            }

            setOnMenuItemClickListener { onOptionSelected(item, position, it) }

            show()
        }
    }

    /** Runs the option [menuItem] of the options menu of [item], at [position]. */
    fun onOptionSelected(item: T, position: Int, menuItem: MenuItem): Boolean {
        // Always reports the click as handled, even for an id it does not know.
        when (menuItem.itemId) {
            R.id.create_design -> openMedia(item.toMedia(), false)
            R.id.delete -> {
                // Plain elements are removed at once, while sections and folders ask for
                // confirmation first.
                if (item.type != "SECTION" && assetType != BrandKitAssetType.FOLDER)
                    item.remove()
                else
                    this@BrandKitElements.alertCompat(R.string.are_you_sure_you_would_like_to_remove_this_resource_q, null) {
                        positiveButton(R.string.remove) { item.remove() }
                    }.showCompat()
            }
            R.id.download -> item.download()
            R.id.edit -> item.onEditItem()
            R.id.edit_name -> item.editName(position)
            R.id.remove_background -> {
                // Background removal needs pro access or the background remover.
                if (!hasProAccess() && !hasBackgroundRemover())
                    activity.showFeatureNotAvailable("Remove background in assets", false, true)
                else
                    onRemoveBackground(item)
            }
            R.id.view -> item.showImagePreview()
        }
        return true
    }

    /**
     * Normal items are selected; ADD and ADD_EXTRA pass their type to setFolder.
     */
    override fun onItemClick(position: Int, v: View) {
        val item = items[position]

        if (item.type != "ADD" && item.type != "ADD_EXTRA")
            selectItem(item)
        else
            setFolder(item.type)
    }

    final override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    final override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

    final override fun searchResults(query: String): List<Any>? = null

    fun onSuggestionClicked(query: String) {}

    /**
     * The query is stored per screen. A non-empty query goes back to the root, since search
     * results are keyed by query rather than folder. BrandKit only resets its pagination, while
     * other lists reload and refresh.
     */
    final override fun onQueryTextSubmit(query: String): Boolean {
        if (!isSearchActive)
            return false

        this.query = query
        userPrefs().writeString("prefsKeyLastSearchFor_" + screen!!.name, this.query)

        if (query.isNotEmpty()) {
            folders.clear()
            rootFolderId = 0L
        }

        showFolders(false)

        if (this is BrandKit)
            resetPagination()
        else {
            reload()
            refreshList()
        }

        return true
    }

    fun submitQuery(query: String): Boolean = onQueryTextSubmit(query)

    final override fun setHint(hint: String) {}

    final override fun buildSubmit(suggestion: Any?): Search.Submit = Search.Submit.SUGGESTION

    fun onSearchClosed() {}

    fun onSearchOpened() {}

    /** Forgets the query; the next load lists the elements without a search. */
    override fun clearQuery() {
        query = ""
    }

    override fun closeSearch() {
        toolbarActivity()?.toolbar?.collapseActionView()
    }

    override fun applyQuery(query: String) {
        onQueryTextSubmit(query)
    }

    /**
     * Typing does not search; only submitted text does.
     */
    final override fun onQueryTextChange(newText: String): Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 5002 is the request code used by download.
        if (requestCode == 5002) {
            if (anyDenied(grantResults)) {
                toastText(formatString(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, appName()))
                pendingItem = null
            } else if (grantResults.isNotEmpty()) {
                // The download waits half a second after the grant.
                runDelayed(500L) {
                    pendingItem?.download()
                    pendingItem = null
                }
            }
        }
    }

    /**
     * The asset's description is the download URL. If the permission is missing it is requested
     * and this asset waits in pendingItem; without a URL nothing happens.
     */
    fun BrandKitAsset.download() {
        val url = description

        if (url != null && hasPermissionsOrRequest(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 5002)) {
            val activity = activity
            if (activity != null) {
                Analytics.logEvent("Download library $type", true, true)

                activity.startServiceSafely(
                    activity.intentFor<DownloadAndOpenFileService>(
                        "argUrlString" to url,
                        "item" to (name ?: "")
                    )
                )
            }
        } else if (url != null)
            pendingItem = this
    }

    /**
     * Edits inline when the bound holder can start editing; otherwise a dialog with the current
     * name is shown, and its lambda returns null after passing the name to onNameChanged.
     */
    fun BrandKitAsset.editName(position: Int) {
        if (isAttached()) {
            val holder = recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(position)) as? BrandKitElements<T>.NamedElementViewHolder

            if (holder?.startEditing() != true) {
                showEditTextDialogRes(
                    R.string.preset_name,
                    if (!name.isNullOrEmpty()) R.string.edit_name else R.string.add_name,
                    name
                ) { newName ->
                    onNameChanged(this, holder, newName)
                    null
                }
            }
        }
    }

    /**
     * fetchItems calls it only for complete, unsearched, root-level fetches.
     */
    abstract fun saveItems(array: ArrayList<T>?)

    /**
     * The receiver stays as it is; block changes a clone, which is sent as a PATCH and replaces
     * the item with the same id only on success.
     */
    fun T.update(vh: ElementViewHolder?, block: (T) -> Unit) {
        val updatedItem = cloneItem(this)
        block(updatedItem)
        vh?.setEditFocusable(false)
        setLoading(true)
        Analytics.logEvent("Update library $type", true, true)

        val body = updatedItem.toJson().toRequestBody()
        FirestarterK<Any>(
            activity, "$baseEndpoint/$id", body, apiUrl(),
            method = MethodType.PATCH,
            completion = { result ->
                if (result.data != null)
                    updateItem(updatedItem) { it.id == this@update.id }
                else
                    showConnectionError(true)

                vh?.setEditFocusable(true)
                hideProgress()
            }
        )
    }

    /**
     * Example: if the last cached item has order 7, the new one gets 8, and an empty list gives 1;
     * with no list it is only marked ordered. onAdded runs before the request, and the created
     * item is inserted on success.
     */
    fun addItem(item: T, array: List<T>? = cachedItems, modifyResult: ((T) -> Unit)? = null, onAdded: (T) -> Unit) {
        if (array != null)
            item.order = (array.lastOrNull()?.order ?: 0) + 1
        else
            item.ordered = true

        item.folderId = currentFolderId

        onAdded(item)

        setLoading(true)
        Analytics.logEvent("Add library ${item.type}", true, true)

        val body = item.toJson().toRequestBody()
        FirestarterK<JSONObject>(
            activity, baseEndpoint, body, apiUrl(),
            completion = { result ->
                val data = result.data
                if (data != null) {
                    // A successful reply must parse; the created item is flagged justCreated
                    // before modifyResult and insertion.
                    val created = parseItem(data)!!
                    created.justCreated = true
                    modifyResult?.invoke(created)
                    addItemAfterCreate(created)

                    if (!isUserVisible)
                        toast(R.string.finished)
                } else
                    showConnectionError(true)

                hideProgress()
            }
        )
    }

    /**
     * New items go straight after the add tiles, which is position 0 of the cache.
     */
    open fun addItemAfterCreate(item: T) {
        addItemAt(addItemCount, item, true)
    }

    /**
     * Example: with addItemCount 1 and an empty collection the list becomes just [ADD]; the tiles
     * plus the collection form a set.
     */
    override fun addItems(collection: Collection<T>?) {
        var items = collection

        when (addItemCount) {
            0 -> {}
            1 -> items = setOf(newItemWithNames("ADD")) + (collection ?: emptySet())
            else -> items = setOf(newItemWithNames("ADD"), newItemWithNames("ADD_EXTRA")) + (collection ?: emptySet())
        }

        super.addItems(items)
        showFolders(false)

        // The pending add flow starts after the first load only.
        if (addFlowPending) {
            addFlowPending = false
            arguments?.remove("argAddFlow")
            setFolder()
        }
    }

    /**
     * Example: a refreshed root page on a tablet requests "<base>?limit=50&first=0", and searching
     * "red logo" appends "&q=red+logo"; folder 12 requests "<folder endpoint>/12/resources".
     * Without access or a kit id it only resets pagination.
     */
    fun fetchItems(refresh: Boolean, paginate: Boolean) {
        if (hasBrandKitAccess() && !hasNoKitId) {
            val pagination = getPagination()
            val key = dataKey
            val folderId = currentFolderId
            val searching = isSearchActive && this !is BrandKit && query.isNotEmpty()
            // Tablets load 50 items per page and phones 30.
            val limit = if (isTablet) 50 else 30
            // A refresh starts at 0; later pages start after the items already counted by the
            // pagination.
            val first = if (refresh) 0 else pagination.itemCount

            var url = if (folderId > 0L) BrandKitAssetType.FOLDER.endpoint(brandKitContext.isCompany) else baseEndpoint

            if (folderId > 0L)
                url = "$url/$folderId/resources"
            else if (refresh)
                showFolders(true)

            if (paginate)
                url = "$url?limit=$limit&first=$first"

            if (searching) {
                url += if (url.contains('?')) '&' else '?'
                url = url + "q=" + URLEncoder.encode(query, "utf-8")
            }

            // Paginated, folder and search loads always hit the server; an unpaginated root load
            // asks brandKitContext.shouldFetch, whose callback shows cachedItems if the folder has
            // not changed meanwhile.
            if (paginate || folderId > 0L || searching || brandKitContext.shouldFetch(assetType, null) {
                    if (currentFolderId == folderId)
                        addItems(cachedItems)
                }) {
                FirestarterK<JSONArray>(
                    activity, url, null, apiUrl(),
                    completion = { result ->
                        val array = result.array

                        if (array == null)
                            showConnectionError(false)
                        else if (key == dataKey) {
                            val loaded = ArrayList<T>()
                            for (index in 0 until array.length())
                                parseItem(array.getJSONObject(index))?.let { loaded.add(it) }

                            // Only a complete unpaginated root list replaces the stored list.
                            if (!paginate && !searching && folderId <= 0L)
                                saveItems(loaded)

                            // The first page replaces the list, and later pages are appended at
                            // the end without touching the cache.
                            if (first == 0)
                                addItems(loaded)
                            else
                                addItemsAt(loaded, items.size, false)
                        }

                        hideProgress()
                    }
                )
            }
            return
        }

        // Without access or a kit id nothing is requested.
        resetPagination()
        hideProgress()
    }

    override fun onPageLoadRequested(clearPrevious: Boolean) {
        fetchItems(clearPrevious, isPaginationEnabled)
    }

    /**
     * On the JVM this extension would share a signature with remove(item: T), so it gets its own
     * name.
     */
    @JvmName("removeAsset")
    fun T.remove() {
        setLoading(true)
        Analytics.logEvent("Remove library $type", true, true)

        // Sections go to the subclass hook with no request here.
        if (type == "SECTION")
            onRemoveSection(this)
        else {
            FirestarterK<JSONObject>(
                activity, "$baseEndpoint/$id", null, apiUrl(),
                method = MethodType.DELETE,
                parseErrorBody = true,
                completion = { result ->
                    when (result.status) {
                        // Only 204 removes the item; 400 means the folder still has content, 412
                        // and 428 a linked brand kit, and 500 is read by its message.
                        204 -> this@BrandKitElements.remove(this@remove)
                        400 -> showSnackbarRes(
                            R.string.please_remove_all_folders_and_content_inside_before_removing_this_folder,
                            Snackbar.LENGTH_INDEFINITE, color(R.color.error), android.R.string.ok
                        )
                        412, 428 -> showSnackbarRes(
                            R.string.unable_to_delete_this_resource_because_your_brand_kit_is_linked_to_it,
                            Snackbar.LENGTH_INDEFINITE, color(R.color.error), android.R.string.ok
                        )
                        500 -> {
                            // The server reports linked placeholders only through the message text
                            if (result.data?.optString("message")?.contains("placeholder", true) == true)
                                showSnackbarRes(
                                    R.string.unable_to_delete_this_resource_because_your_brand_kit_is_linked_to_it,
                                    Snackbar.LENGTH_INDEFINITE, color(R.color.error), android.R.string.ok
                                )
                            else
                                showConnectionError(true)
                        }
                        else -> showConnectionError(true)
                    }

                    hideProgress()
                }
            )
        }
    }

    abstract fun parseItem(item: JSONObject): T?

    abstract fun cloneItem(item: T): T

    abstract fun newItemWithNames(type: String): T

    abstract fun setFolder(type: String = "ADD", assetType: BrandKitAssetType = this.assetType)

    /**
     * The superclass may return null, and then the given item is returned. A permanent removal
     * also drops the cache entry by id; with no match indexOfFirst is -1, and the resulting error
     * is logged.
     */
    fun removeFromList(item: T, permanent: Boolean): T {
        val removed = super.remove(item) ?: item

        if (permanent) {
            val list = cachedItems
            if (list != null) {
                try {
                    list.removeAt(list.indexOfFirst { it.id == item.id })
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            }
        }

        Event("cmdBrandKitItemsUpdated", assetType).post(0L)
        return removed
    }

    override fun remove(item: T): T = removeFromList(item, true)

    /**
     * Permanent replacement writes over the cache entry with the same id; a missing id is logged
     * like in removeFromList.
     */
    fun replaceItem(index: Int, item: T, permanent: Boolean): T {
        val replaced = super.set(index, item)

        if (permanent) {
            val list = cachedItems
            if (list != null) {
                try {
                    list[list.indexOfFirst { it.id == item.id }] = item
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            }
        }

        Event("cmdBrandKitItemsUpdated", assetType).post(0L)
        return replaced
    }

    override fun set(position: Int, item: T): T = replaceItem(position, item, true)

    /**
     * Example: with one add tile, shown index 1 is cache index 0.
     */
    fun addItemAt(index: Int, item: T, permanent: Boolean) {
        add(index, item)

        if (permanent)
            cachedItems?.add(index - addItemCount, item)

        Event("cmdBrandKitItemsUpdated", assetType).post(0L)
    }

    fun addItemsAt(items: Collection<T>, index: Int, permanent: Boolean) {
        super.insertItems(index, items)

        if (permanent)
            cachedItems?.addAll(index - addItemCount, items)

        Event("cmdBrandKitItemsUpdated", assetType).post(0L)
    }

    /**
     * Insertions from the superclass always update the cache too.
     */
    override fun insertItems(index: Int, items: Collection<T>) {
        addItemsAt(items, index, true)
    }

    open fun selectItem(item: T) {
        selectItemWithFlow(item, null)
    }

    /**
     * The top folder's folderId2 when a folder is open, else rootFolderId.
     */
    val currentFolderId: Long get() = if (folders.empty()) rootFolderId else folders.peek().folderId2

    val baseEndpoint: String get() = assetType.endpoint(brandKitContext.isCompany)

    /**
     * Only outside the picker and the placeholder contexts, with no search text.
     */
    open val isPlaceholderSearchActive: Boolean
        get() = !brandKitContext.isPicker && !brandKitContext.isPlaceholders && isSearchActive && query.isEmpty()

    open val hasNoKitId: Boolean get() = false

    /**
     * 0 is a normal element, 1 the ADD tile, 2 ADD_EXTRA and 3 a section.
     */
    override fun getItemViewType(position: Int): Int = when (items[position].type) {
        "ADD" -> 1
        "ADD_EXTRA" -> 2
        "SECTION" -> 3
        else -> 0
    }

    /**
     * Only the folders header (-2) and the pagination row (-1) are resolved here; any other view
     * type throws.
     */
    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        -2 -> R.layout.item_folders
        -1 -> {
            super.getLayoutRes(viewType)
            R.layout.progress_pagination
        }
        else -> throw IllegalArgumentException()
    }

    /**
     * Both add tile types share AddItemViewHolder; other types throw here.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<T> = when (viewType) {
        -2 -> FolderViewHolder(v)
        -1 -> super.createViewHolder(viewType, v)
        1, 2 -> AddItemViewHolder(v)
        else -> throw IllegalArgumentException()
    }

    /**
     * Example: a 1080 px wide phone gets 1080 / 120 = 9 columns; any width under 240 px still gets
     * 2.
     */
    override val spanCount: Int
        get() = max(2, screenSizeWithBars.x / if (isTablet) 160 else 120)

    abstract inner class ElementViewHolder(v: View) : RecyclerScreenFragment<T>.BaseRecyclerHolder(v, 0) {
        val moreButton: ImageView? = v.findViewById<View>(R.id.bMore) as? ImageView

        // Fixed when the holder is built, from editable and canUpgrade.
        val canShowMore: Boolean = editable && canUpgrade()

        init {
            brandKit.cell.button.options.set(moreButton)

            moreButton?.setOnClickListener {
                // Ignored while the holder has no valid position.
                validPosition?.let { showOptions(it.toInt(), moreButton) }
            }

            // Hidden until bind decides.
            moreButton?.visibility = View.GONE
        }

        override fun bind(position: Int, item: T) {
            moreButton?.visibility = if (isMoreVisible()) View.VISIBLE else View.GONE
        }

        open fun isMoreVisible(): Boolean = canShowMore

        abstract fun setEditFocusable(editFocusable: Boolean)
    }

    abstract inner class NamedElementViewHolder(v: View, val autoFocus: Boolean) : ElementViewHolder(v) {
        val etName: EditTextWithOnBack? = v.findViewById<View>(R.id.etName) as? EditTextWithOnBack

        /** An element's name is optional and may be cleared; a section header keeps one. */
        val canClearName: Boolean get() = this !is SectionViewHolder

        init {
            brandKit.cell.textField.name.set(etName)

            if (etName != null) {
                if (editable) {
                    // The trimmed name is committed when the field loses focus; the item is looked
                    // up by the holder's current position.
                    val onNameEdited: (String) -> Unit = { name ->
                        validPosition?.let { onNameChanged(items[it.toInt()], this, name) }
                    }

                    // A single line name is committed as soon as a line break is entered
                    etName.onTextChanged { _ ->
                        if (etName.text?.contains('\n') == true)
                            etName.clearFocus()
                    }
                    // Leaving the keyboard with back also commits, by clearing focus.
                    etName.setOnEditTextImeBackListener { _, _ -> etName.clearFocus() }
                    etName.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus)
                            onNameEdited(etName.text.toString().trim())
                    }
                } else {
                    // Read-only lists show no hint and disable the field.
                    etName.hint = null
                    etName.isEnabled = false
                }
            }
        }

        override fun bind(position: Int, item: T) {
            super.bind(position, item)

            // The hint and the enabled state follow the more button's visibility.
            if (isMoreVisible())
                etName?.setHint(R.string.add_name)
            else
                etName?.hint = null

            etName?.isEnabled = isMoreVisible()
            etName?.setText(item.name)
        }

        /**
         * Focus and a cursor at the end come 100 ms later; false without a field makes editName
         * fall back to the dialog.
         */
        open fun startEditing(): Boolean {
            if (etName != null) {
                runDelayed(100L) {
                    etName.requestFocus()
                    etName.setSelection(etName.length())
                }
                return true
            }

            return false
        }

        final override fun setEditFocusable(editFocusable: Boolean) {
            etName?.setEditableAndFocusable(editFocusable)
        }
    }

    open inner class AddItemViewHolder(v: View) : RecyclerScreenFragment<T>.BaseRecyclerHolder(v, 0) {
        final override fun bind(position: Int, item: T) {}
    }

    /**
     * A collapsed section shows tvName, and an expanded one shows the editable field with a done
     * button.
     */
    open inner class SectionViewHolder(v: View) : NamedElementViewHolder(v, false), FolderDragListener.DropProvider {
        var expanded = false
            private set

        val tvName: TextView = v.findViewById(R.id.tvName)

        val moreButton2: ImageView = v.findViewById(R.id.bMore)

        /**
         * Requires canShowMore and canUpgrade again.
         */
        val canShowSectionMore: Boolean

        init {
            // Outside the folder list, sections do not react to clicks.
            if (assetType != BrandKitAssetType.FOLDER)
                v.setOnClickListener(null)

            setupSectionView(v)

            // The label mirrors the field while typing.
            etName?.onTextChanged { _ ->
                tvName.text = etName.text
            }

            // When expanded the button acts as done and collapses, which clears focus and commits
            // the name; otherwise it opens the options.
            moreButton2.setOnClickListener {
                if (expanded)
                    setExpanded(false)
                else
                    validPosition?.let { showOptions(it.toInt(), moreButton2) }
            }

            moreButton2.visibility = View.GONE
            canShowSectionMore = canShowMore && canUpgrade()
        }

        override fun bind(position: Int, item: T) {
            super.bind(position, item)

            tvName.text = item.name
            tvName.visibility = if (expanded) View.GONE else View.VISIBLE
            etName?.visibility = if (expanded) View.VISIBLE else View.GONE
            moreButton2.setImageTint(if (expanded) accentColor() else color(R.color.iconInactive))
            moreButton2.setImageResourceCompat(if (expanded) R.drawable.ic_done_24dp else R.drawable.ic_more_vert_24dp)
            moreButton2.visibility = if (canShowSectionMore) View.VISIBLE else View.GONE
        }

        fun setExpanded(value: Boolean) {
            expanded = value

            (if (value) brandKit.cell.button.accept else brandKit.cell.button.options).set(moreButton2)

            if (!expanded)
                etName?.clearFocus()

            etName?.visibility = if (expanded) View.VISIBLE else View.GONE
            tvName.visibility = if (expanded) View.GONE else View.VISIBLE

            if (expanded)
                // super.startEditing is used because this class's startEditing calls
                // setExpanded(true).
                super.startEditing()

            moreButton2.setImageTint(if (expanded) accentColor() else color(R.color.iconInactive))
            moreButton2.setImageResourceCompat(if (expanded) R.drawable.ic_done_24dp else R.drawable.ic_more_vert_24dp)
        }

        /**
         * The section item at the current position, or null without one.
         */
        override val parent: Any?
            get() = validPosition?.let { items[it.toInt()] }

        final override fun isMoreVisible(): Boolean = canShowSectionMore

        final override fun startEditing(): Boolean {
            setExpanded(true)
            return true
        }

        /**
         * Sections never accept drops.
         */
        override fun allowsDrop(): Boolean = false

        override val scale: Float get() = 1.2f

        override val targetView: View? get() = null
    }

    open inner class AddHeaderViewHolder(v: View, text: String?) : RecyclerScreenFragment<T>.ItemRecyclerHolder(v) {
        val addButton: View = v.findViewById(R.id.bAdd)
        val label: TextView? = v.findViewById<View>(R.id.tvLabel) as? TextView

        init {
            if (text != null && label != null)
                label.text = text

            if (assetType == BrandKitAssetType.FONT)
                brandKit.fontList.button.add.set(addButton)

            addButton.setOnClickListener { setFolder() }
            // Invisible rather than gone, so the header keeps its size until bind shows the button
            // for editable lists.
            addButton.visibility = View.INVISIBLE
        }

        override fun bind(position: Int, item: T) {
            addButton.visibility = if (editable) View.VISIBLE else View.INVISIBLE
        }
    }

    inner class FolderViewHolder(v: View) : FoldersViewHolder<T>(this@BrandKitElements, v) {
        override val screen: Screen = Screen.BRAND_KIT_FOLDERS

        /**
         * The folders screen gets the context, type ordinal, current folder and query, plus the
         * name of the open folder, or null at root.
         */
        override fun prepareFragment(fragment: ScreenFragment): ScreenFragment {
            fragment.withArgs(
                "argBrandKitContext" to brandKitContext.ordinal,
                "index" to assetType.ordinal,
                "argFolderId" to currentFolderId,
                "search_query" to this@BrandKitElements.query
            )
            fragment.setPreviousFolder(if (folders.empty()) null else folders.peek().name)
            return fragment
        }
    }
}
