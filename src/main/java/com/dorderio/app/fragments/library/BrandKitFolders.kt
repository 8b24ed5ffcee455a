/*
 * Shows a grid of brand kit folders for one content type, with a header row for the current
 * folder. onCreate reads the root folder id, folder name and content type from the arguments.
 * setItems then keeps only folders of that type, and saveItems and cachedItems store each list in
 * the brand kit cache map under rootFolderId. Only the root, with no search query and an unlocked
 * library, is fetched from the network; other views are redrawn from local data. Main-thread
 * events can mark a data key stale in the shared companion set, or switch the shown folder, name
 * and query in place.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.FolderDragListener
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitCacheMap
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showEditTextDialogFragment
import com.dorderio.core.util.capitalizeLocalized
import app.model.BrandKitFolder
import org.json.JSONObject
import app.util.ThemeUtils.getString
import ui.indexArgument
import ui.isViewAlive
import ui.nameArgument
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class BrandKitFolders : BrandKitElements<BrandKitFolder>(), FolderDragListener {

    companion object {
        private const val FOLDER_VIEW_TYPE = 0

        /** Data keys whose cached folder lists must be reloaded */
        val staleDataKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    }

    override val screen = Screen.BRAND_KIT_FOLDERS

    /**
     * While a search query is set, no cached folders are offered, so results come only from the
     * search.
     */
    override val cache: List<BrandKitFolder> get() = if (query.isEmpty()) super.cache else emptyList()

    /**
     * One column per 180 pixels of screen width: 1080 gives 6 columns, while a width under 180
     * gives 0, which maxOf raises to 1.
     */
    override val spanCount get() = maxOf(1, screenSizeWithBars.x / 180)

    /**
     * Stays loading while this dataKey is marked stale; setCacheTimestamp removes the mark.
     */
    override val isPageLoading get() = super.isPageLoading || dataKey in staleDataKeys

    override fun getLayoutId(): Int = R.layout.fragment_wrap_content_static_list

    override val recycler: Recycler<*>
        get() = this

    override var dropView: View? = null

    /**
     * The explicit super qualifier picks FolderDragListener's onDrag implementation for drag
     * events on this fragment.
     */
    override fun onDrag(v: View?, event: DragEvent?) = super<FolderDragListener>.onDrag(v, event)

    lateinit var contentType: BrandKitAssetType

    override val assetType get() = BrandKitAssetType.FOLDER

    fun isDefaultEnabled() = false

    /** The back button of the folder header: leaves the folder shown, as the system back does. */
    fun goBack2() {
        activity?.onBackPressed()
    }

    var folderName: String? = null

    override val footerCount get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restoreQuery(arguments, savedInstanceState)

        // A missing argument gives 0, which the rest of the class treats as the root folder.
        rootFolderId = arguments?.getLong("argFolderId", 0L) ?: 0L
        folderName = nameArgument()
        // The index argument is used as an ordinal of BrandKitAssetType, so it must lie within the
        // enum's range.
        contentType = BrandKitAssetType.values()[indexArgument()]

        // For logos, editable stays true only if the brand kit context is editable as well.
        if (contentType == BrandKitAssetType.LOGO)
            editable = brandKitContext.isEditable && editable
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
    }

    override fun loadData(args: Bundle?) {
        super.loadData(args)

        recyclerView.isNestedScrollingEnabled = false
    }

    override fun isEmptyViewEnabled() = false
    override fun isTrackedScreen() = false
    override val isPaginationEnabled get() = false

    override fun setItems(items: Collection<BrandKitFolder>?) {
        if (contentType == BrandKitAssetType.LOGO)
            // Recomputed on every setItems call: a company context also needs the "assets_manage"
            // permission, and a locked context is never editable.
            editable = brandKitContext.isEditable &&
                (!brandKitContext.isCompany || hasPermission("assets_manage")) &&
                !brandKitContext.isLocked
        // Folders whose parsed content type differs from this list's type are dropped; a null
        // collection is passed on as null.
        super.setItems(items?.filter { BrandKitAssetType.parse(it.contentType) == contentType })
    }

    override fun saveItems(list: ArrayList<BrandKitFolder>?) {
        // A null list removes the entry for this folder instead of storing an empty one.
        if (list != null) getBrandKitCacheMap(brandKitContext)[rootFolderId] = list else getBrandKitCacheMap(brandKitContext).remove(rootFolderId)
    }

    /**
     * The map value is cast without a check, so whatever saveItems stored under rootFolderId is
     * read back as a mutable list.
     */
    @Suppress("UNCHECKED_CAST")
    override val cachedItems: MutableList<BrandKitFolder>? get() = getBrandKitCacheMap(brandKitContext)[rootFolderId] as MutableList<BrandKitFolder>?

    override fun refreshFromNetwork() {
        // A network fetch happens only at the root (id 0 or below) with no query. Otherwise local
        // data is refreshed, and onRefreshFinished is called directly because no network call will
        // end the refresh.
        if (rootFolderId <= 0L && query.isEmpty() && isLibraryUnlocked()) super.refreshFromNetwork()
        else {
            refresh()
            onRefreshFinished()
        }
    }

    /**
     * Subfolders never report an outdated cache, so they never ask for a timed reload.
     */
    override fun isCacheOutdated(dataKey: String) = rootFolderId <= 0L && super.isCacheOutdated(dataKey)

    override fun setCacheTimestamp(dataKey: String, time: Long) {
        super.setCacheTimestamp(dataKey, time)
        // Clearing the stale mark here lets isPageLoading turn false once fresh data is saved.
        staleDataKeys.remove(dataKey)
    }

    override fun add(position: Int, item: BrandKitFolder) {
        super.add(position, item)
        // Requests a new layout so the list, which has nested scrolling off, is measured again
        // after the item count changes; this is skipped when the view is gone.
        if (isViewAlive()) recyclerView.requestLayout()
    }

    override fun insertItems(index: Int, items: Collection<BrandKitFolder>) {
        super.insertItems(index, items)
        if (isViewAlive()) recyclerView.requestLayout()
    }

    override fun set(position: Int, item: BrandKitFolder): BrandKitFolder {
        val previous = super.set(position, item)
        if (isViewAlive()) recyclerView.requestLayout()
        return previous
    }

    override fun remove(position: Int): BrandKitFolder? {
        val removed = super.remove(position)
        if (isViewAlive()) recyclerView.requestLayout()
        return removed
    }

    /**
     * The id is written into the JSON explicitly so the copy keeps the same id as the source.
     */
    override fun cloneItem(item: BrandKitFolder): BrandKitFolder = BrandKitFolder(item.toJson().put("id", item.id))

    override fun parseItem(joItem: JSONObject): BrandKitFolder = BrandKitFolder(joItem)

    override fun newItemWithNames(type: String): BrandKitFolder = BrandKitFolder(type)

    override fun onEventMainThread(event: Event) {
        // A non-editable logo list reloads when logo items change elsewhere.
        if (event.key == "cmdBrandKitItemsUpdated" && contentType == BrandKitAssetType.LOGO && event.extra == contentType && !editable)
            refresh()

        when (event.key) {
            "cmdRefreshProjectFolders" ->
                if (event.extra == contentType && brandKitContext == BrandKitContext.values()[event.position])
                    staleDataKeys += dataKey
            "cmdShowBrandKitFolders" ->
                if (event.extra == contentType && brandKitContext == BrandKitContext.values()[event.position]) {
                    // A null folder id falls back to the root (0) and a null query to an empty
                    // one. The list scrolls to the top only when showProgress is true.
                    rootFolderId = event.extra2 ?: 0L
                    folderName = event.message
                    query = event.extraS ?: ""
                    refresh()
                    if (event.showProgress == true)
                        scrollToPosition(0)
                }
            else -> super.onEventMainThread(event)
        }
    }

    /**
     * View type -2 is the current-folder header row.
     */
    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        -2 -> R.layout.item_brand_kit_current_folder
        FOLDER_VIEW_TYPE -> R.layout.item_folder
        else -> super.getLayoutRes(viewType)
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<BrandKitFolder> = when (viewType) {
        -2 -> FolderViewHolder(v)
        FOLDER_VIEW_TYPE -> SectionViewHolder(v)
        else -> super.createViewHolder(viewType, v)
    }

    /** Header showing the current folder with its back and add buttons */
    inner class FolderViewHolder(v: View) : AddHeaderViewHolder(v, when (contentType) {
        /**
         * The header title comes from one string per content type; any other type gives a null
         * title.
         */
        BrandKitAssetType.IMAGE -> R.string.photos_and_backgrounds
        BrandKitAssetType.ICON -> R.string.stickers_shapes_and_objects
        BrandKitAssetType.VIDEO -> R.string.videos
        BrandKitAssetType.TEXT -> R.string.smart_text
        else -> null
    }?.let { getString(it).capitalizeLocalized() }), FolderDragListener.DropProvider {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private val bBack: View = v.findViewById(R.id.bBack)
        private val addView: View = v.findViewById(R.id.bAddElement)
        private val emptyView: View? = v.findViewById(R.id.vEmpty)

        // Adding is offered only for these five types; the others never show the add-folder
        // button.
        private val addEnabled = contentType in listOf(
            BrandKitAssetType.IMAGE, BrandKitAssetType.ICON, BrandKitAssetType.VIDEO, BrandKitAssetType.TEXT, BrandKitAssetType.LOGO
        )

        init {
            // Written as a when expression without an else branch, so every BrandKitAssetType
            // value must be listed here and in the matching block below.
            val addKey: TestKey? = when (contentType) {
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.add
                BrandKitAssetType.ICON -> brandKit.elementList.button.add
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.add
                BrandKitAssetType.TEXT -> brandKit.textList.button.add
                BrandKitAssetType.LOGO -> brandKit.logoList.button.add
                BrandKitAssetType.COLOR, BrandKitAssetType.FONT, BrandKitAssetType.FOLDER,
                BrandKitAssetType.PALETTE, BrandKitAssetType.CONTENT -> null
            }
            addKey?.set(addView)

            val addFolderKey: TestKey? = when (contentType) {
                BrandKitAssetType.IMAGE -> brandKit.imageList.button.addFolder
                BrandKitAssetType.ICON -> brandKit.elementList.button.addFolder
                BrandKitAssetType.VIDEO -> brandKit.videoList.button.addFolder
                BrandKitAssetType.TEXT -> brandKit.textList.button.addFolder
                BrandKitAssetType.LOGO -> brandKit.logoList.button.addFolder
                BrandKitAssetType.COLOR, BrandKitAssetType.FONT, BrandKitAssetType.FOLDER,
                BrandKitAssetType.PALETTE, BrandKitAssetType.CONTENT -> null
            }
            addFolderKey?.set(addButton)

            // Adding an element is handed to the parent fragment, and does nothing if the parent
            // is not a BrandKitElements.
            addView.setOnClickListener {
                (parentFragment as? BrandKitElements<*>)?.setFolder(contentType.enumName, contentType)
            }
            bBack.setOnClickListener { activity?.onBackPressed() }
            // Both add views start hidden; onPositionChanged sets their real visibility once the
            // row is bound.
            addButton.visibility = View.GONE
            addView.visibility = View.INVISIBLE
        }

        // The back button acts as the drop target for dragged items, scaled by 1.5 during a drag.
        override val targetView: View = bBack
        override val scale = 1.5f

        override fun onPositionChanged(position: Int) {
            tvName.text = folderName
            // The name shows for any nonzero id, while the back button and the empty view check
            // for a positive id; so id -1 shows the name but no back button.
            tvName.visibility = if (rootFolderId != 0L) View.VISIBLE else View.GONE
            emptyView?.visibility = if (rootFolderId > 0L) View.GONE else View.VISIBLE
            bBack.visibility = if (rootFolderId > 0L) View.VISIBLE else View.GONE
            // The add-folder button stays hidden during a search, even when the list is editable.
            addButton.visibility = if (editable && query.isEmpty() && addEnabled) View.VISIBLE else View.GONE
            addView.visibility = if (!editable) View.INVISIBLE else View.VISIBLE
        }

        override fun allowsDrop() = true

        override val parent: Any? get() = null
    }

    override fun selectItem(element: BrandKitFolder) {
        // Passing sourceUse = true asks checkAccess to check for using the source; the selection
        // event carries the context ordinal, the folder and the content type.
        if (checkAccess(sourceUse = true)) {
            Event(
                "cmdBrandKitElementSelected",
                position = brandKitContext.ordinal,
                extra = element,
                extraObject = contentType
            ).post(0L)
        }
    }

    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        if (checkAccess())
            // The dialog callback returns null to accept a name, or a string resource when the
            // name is empty.
            showEditTextDialogFragment(R.string.add_new_folder, R.string.name, initalValue = null) { name ->
                if (name.isNotEmpty()) {
                    // The new folder is tagged with this list's content type, so the filter in
                    // setItems keeps it.
                    addItem(BrandKitFolder(BrandKitAssetType.FOLDER.toString())) { folder ->
                        folder.name = name
                        folder.contentType = this@BrandKitFolders.contentType.enumName
                    }
                    null
                } else R.string.add_name
            }
    }

}
