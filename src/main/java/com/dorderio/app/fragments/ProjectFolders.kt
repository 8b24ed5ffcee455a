/*
 * Shows one level of the company's design folders in columns, where folderId 0 is the root, and
 * lets the user open, create, rename, delete and drag folders between levels. Each level's list is
 * kept under its own cache key: in memory in Cache.fontCache, and as JSON in prefs. Server calls
 * go to the designs-folders endpoints through FirestarterK. Every request captures the level key
 * before it starts, so a reply that arrives after the user has moved to another level still
 * updates the right cache, and the visible list changes only if it still shows that level.
 * Instances keep each other in step through posted Event commands, tagging their own posts with
 * their hashCode so they can skip them, and a shared set of pending keys sends the next onResume
 * of a marked level to the network.
 */
package com.dorderio.app.fragments

import app.util.ThemeUtils

import app.resources.EnvironmentConfig

import app.billing2.AnalyticsLogger
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.saveProjectFolders
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.base.*
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.*
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.logError

import helpers.logInfo
import app.model.Folder
import helpers.fragmentColor
import com.dorderio.core.util.getJson
import app.util.getLong
import com.dorderio.app.utilities.hideKeyboard
import helpers.remove2
import com.dorderio.core.util.putJson
import app.menu.TintedPopupMenu
import org.jetbrains.anko.AlertBuilder
import org.json.JSONArray
import org.json.JSONObject
import app.callbacks.ProjectFoldersViewHolder
import helpers.isAttached
import ui.setImageTint
import ui.title
import com.dorderio.core.util.toolbarActivity
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * View type -2 is a header row that takes one adapter position ahead of the folders. The fragment
 * is its own recycler and also the FolderDragListener for folder drags.
 */
class ProjectFolders : RecyclerScreenFragment<Folder>(), FolderDragListener {
    companion object {
        /**
         * Cache keys of folder levels that must be reloaded from the network. The set is shared by
         * all instances and backed by a ConcurrentHashMap. cmdRefreshProjectFolders adds keys,
         * onResume and isCacheValid read them, and a successful refresh of that level drops its
         * key.
         */
        private val pendingRefreshKeys = Collections.newSetFromMap<String>(ConcurrentHashMap())

        /**
         * The cache key of the folder level [folderId] of the list [base]. For example, folder 42 gives
         * "Folder_<base>_<company>_42" and the root gives "<base>_<company>".
         */
        fun levelKey(base: String, folderId: Long) =
            if (folderId != 0L) "Folder_${base}_${companyIdOrFlavor}_$folderId" else "${base}_${companyIdOrFlavor}"
    }

    /**
     * Gson type token for a mutable Folder list, used both for the prefs cache and for the
     * children response.
     */
    class FoldersTypeToken : TypeToken<MutableList<Folder>>()

    override val screen: Screen = Screen.PROJECT_FOLDERS

    /**
     * The folder level being shown; 0 means the root. onItemClick and cmdShowProjectFolders change
     * it in place, which also changes screenName2 and so the cache key.
     */
    var folderId = 0L

    /**
     * Title for the header row. It starts from the fragment title and follows each folder that is
     * opened.
     */
    private var folderName: String? = null

    /** Doubles as the cache key for this folder level (see [levelKey]). */
    override val screenName2: String
        get() = levelKey(super.screenName2, folderId)

    fun isDefaultEnabled() = false

    /** The back button of the folder header: leaves the folder shown, as the system back does. */
    fun goBack2() {
        activity?.onBackPressed()
    }

    /**
     * Looks in the in-memory map first, then in prefs under the level key plus Cache.keySuffix. A
     * non-empty prefs list is copied into memory; an empty one is returned without being stored.
     */
    override val cache: List<Folder> get() {
        val dataKey = screenName2
        return Cache.fontCache[dataKey] ?: try {
            prefs.getJson("prefsKeyProjectFoldersCacheFor_$dataKey${Cache.keySuffix}", FoldersTypeToken())
                .also { if (it.isNotEmpty()) Cache.fontCache[dataKey] = it }
        } catch (ex: Throwable) {
            logError(ex)
            prefs.remove2("prefsKeyProjectFoldersCacheFor_$dataKey${Cache.keySuffix}")
            emptyList()
        }
    }

    /**
     * Every non-null batch that is shown is also passed to saveProjectFolders under the current
     * level key.
     */
    override fun addItems(data: Collection<Folder>?) {
        super.addItems(data)

        if (data != null)
            saveProjectFolders(screenName2, data.toList())
    }

    /**
     * Fetches the children of the current level. The key is captured now because folderId may
     * change before the reply comes back.
     */
    override fun refreshFromNetwork() {
        showProgress(View.VISIBLE)
        val dataKey = screenName2

        // The path ends in the folder id, or in root when folderId is 0; for example, company C
        // and folder 42 give brand/companies/C/designs-folders/42/children.
        FirestarterK<JSONArray>(
            activity,
            "brand/companies/%1\$s/designs-folders/%2\$s/children".format(
                companyIdOrFlavor,
                folderId.takeIf { it != 0L }?.toString() ?: "root"
            ),
            null,
            EnvironmentConfig.getApiUrl()
        ) {
            showProgress(View.GONE)

            if (isAttached) {
                // A body that does not parse counts as no data, except that a 204 reply is taken
                // as an empty level.
                val folders = it.result?.toString()?.fromJsonSafely(FoldersTypeToken())
                    ?: if (it.code == 204) ArrayList<Folder>() else null

                if (folders != null) {
                    // On success the pending mark is cleared and the data is stamped and stored
                    // under the requested key. The list shows it only when the fragment still
                    // shows that level.
                    pendingRefreshKeys.remove(dataKey)

                    logInfo("company project folders: ${it.result}")

                    setCacheTimestamp(dataKey)
                    saveProjectFolders(dataKey, folders)

                    if (dataKey == screenName2)
                        addItems(folders)
                }
                else if (it.code >= 300 || it.code == 200) {
                    if (isEmpty())
                        reloadItems()

                    if (parentScreen?.isUserVisible != false)
                        showFragmentRequestError(this)
                }

                setLoading(false)

                // Posted only on success, tagged with the parent fragment's hash code, or 0
                // without a parent.
                if (folders != null)
                    Event("cmdLoadedProjectFolders", parentFragment?.hashCode() ?: 0).post(0L)
            }
        }
    }

    /**
     * Also shows or hides the progress indicator to match the loading state.
     */
    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        showProgress(if (loading) View.VISIBLE else View.GONE)
    }

    /**
     * Cell for one folder: shows its name, switches to an edit field to rename it, and offers
     * rename and delete in a popup menu. It never accepts drops.
     */
    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0), FolderDragListener.DropProvider {
        override val targetView: View?
            get() = null
        override val scale: Float
            get() = 1.2f

        /**
         * The folder bound to this cell, or null while the holder has no valid position.
         */
        override val parent: Any?
            get() = validPosition?.let { items[it] }

        /**
         * Edit state lives on the holder, not on the folder, and bind reads it to pick the visible
         * view and the button icon.
         */
        var inEditMode = false

        val nameEdit: EditTextWithOnBack = v.findViewById(R.id.etName)
        val nameText: TextView = v.findViewById(R.id.tvName)
        val moreButton: ImageView = v.findViewById(R.id.bMore)

        /**
         * Both views get the name, so switching mode needs no rebind. In edit mode the more button
         * becomes the done icon in the accent color.
         */
        override fun bind(i: Int, item: Folder) {
            nameText.text = item.name
            nameEdit.setText(item.name)
            nameText.isVisible = !inEditMode
            nameEdit.isVisible = inEditMode
            moreButton.setImageTint(if (inEditMode) ThemeUtils.getDefaultAccentColor(activity) else fragmentColor(R.color.iconInactive))
            moreButton.setImageResource(if (inEditMode) R.drawable.ic_done_24dp else R.drawable.ic_more_vert_24dp)
        }

        init {
            projects.cell.button.options.set(moreButton)
            projects.cell.textField.name.set(nameEdit)

            with(nameEdit) {
                // The keyboard action ends editing; setEditMode(false) clears focus, which saves
                // through onNameFocusChanged.
                onImeAction {
                    activity?.hideKeyboard(nameEdit)
                    setEditMode(false)
                }
                // Back from the keyboard only drops focus, which still fires the focus listener
                // and saves the name.
                setOnEditTextImeBackListener(object : EditTextWithOnBack.OnBackListener {
                    override fun onBack(ctrl: EditTextWithOnBack, text: String) {
                        ctrl.clearFocus()
                    }
                })
                // Leaving the name field saves the new folder name
                setOnFocusChangeListener { _, hasFocus -> onNameFocusChanged(hasFocus) }
            }

            // In edit mode this button acts as done, and leaving edit mode saves. Otherwise it
            // opens the menu for the folder at the clicked position.
            setOnItemClickListener(moreButton) { position ->
                if (inEditMode)
                    setEditMode(false)
                else {
                    val v = itemView
                    val u = items[position]
                    activity?.let { ctx ->
                        val pm = TintedPopupMenu(ctx, v, Gravity.END)
                        pm.setTitleOverrides(
                            R.id.edit_name to R.string.edit_name,
                            R.id.delete to com.stripe.android.R.string.remove
                        )
                        pm.inflate(R.menu.project_folder)
                        projects.button.edit.set(pm.menu.findItem(R.id.edit_name))
                        projects.button.delete.set(pm.menu.findItem(R.id.delete))
                        pm.setOnMenuItemClickListener {
                            when (it.itemId) {
                                R.id.edit_name -> {
                                    setEditMode(true)
                                }
                                R.id.delete -> {
                                    // Here delete only asks for confirmation; RemoveFolderCallback
                                    // adds the buttons and does the work.
                                    alertCompat(R.string.are_you_sure_you_want_to_delete_this_folder, null, RemoveFolderCallback(u)).showCompat()
                                }
                            }
                            true
                        }

                        pm.show()
                    }
                }
            }
        }

        override fun allowsDrop() = false

        /** Leaving the name field saves the new folder name; empty or unchanged names send nothing. */
        fun onNameFocusChanged(hasFocus: Boolean) {
            val position = validPosition
            if (!hasFocus && position != null) {
                val item = items[position]
                val text = nameEdit.text.toString()

                if (text.isNotEmpty() && text != item.name) {
                    // The key and hash code are taken before the request. The reply then updates
                    // the level that was edited, and other instances can tell that this one posted
                    // the update.
                    val dataKey = screenName2
                    val fragmentHashCode = this@ProjectFolders.hashCode()

                    setLoading(true)
                    // The field cannot take focus while the rename is pending. It becomes
                    // focusable again after any reply.
                    nameEdit.setFocusableState(false)

                    FirestarterK<JSONObject>(
                        activity,
                        "brand/companies/%1\$s/designs-folders/%2\$s".format(
                            companyIdOrFlavor,
                            item.entityId.toString()
                        ),
                        JSONObject().put("name", text).toJsonModel(),
                        EnvironmentConfig.getApiUrl(),
                        method = MethodType.PATCH
                    ) {
                        // Only a 200 applies the name: the folder object is renamed, the level
                        // cache in memory is saved, and the cell is redrawn.
                        if (it.code == 200) {
                            item.name = text
                            val cache = Cache.fontCache[dataKey]
                            if (cache != null)
                                saveProjectFolders(dataKey, cache)
                            updateItem(item)
                            Event("cmdUpdateProjectFolders", fragmentHashCode).post(0L)
                        } else
                            showFragmentRequestError(this@ProjectFolders)

                        nameEdit.setFocusableState(true)

                        setLoading(false)
                    }
                }
            }
        }

        /**
         * Switches the cell between showing and editing the name.
         */
        fun setEditMode(edit: Boolean) {
            inEditMode = edit
            (if (edit) projects.cell.button.accept else projects.cell.button.options).set(moreButton)
            // Clearing focus before hiding the field fires onNameFocusChanged(false), so leaving
            // edit mode saves a changed name if the field had focus.
            if (!inEditMode)
                nameEdit.clearFocus()
            nameEdit.isVisible = inEditMode
            nameText.isVisible = !inEditMode

            // The keyboard is requested 100 ms later, after the field has been made visible.
            if (inEditMode) runDelayed(100) { activity?.showKeyboard(nameEdit) }

            moreButton.setImageTint(if (inEditMode) ThemeUtils.getDefaultAccentColor(activity) else fragmentColor(R.color.iconInactive))
            moreButton.setImageResource(if (inEditMode) R.drawable.ic_done_24dp else R.drawable.ic_more_vert_24dp)
        }
    }

    /**
     * Adds the remove and cancel buttons of the confirmation for deleting [u]; remove deletes the
     * folder on the server, moves its projects and PDFs back to the root and updates the caches.
     */
    inner class RemoveFolderCallback(private val u: Folder) : (AlertBuilder<*>) -> Unit {
        /**
         * Remove does the delete; cancel only closes the dialog.
         */
        override fun invoke(builder: AlertBuilder<*>) = with(builder) {
            neutralPressed(com.stripe.android.R.string.remove) {
                showProgressDialog(R.string.processing)

                // Key of the level the folder is deleted from, taken before the request.
                val dataKey = screenName2

                FirestarterK<JSONObject>(
                    activity,
                    "brand/companies/%1\$s/designs-folders/%2\$s".format(
                        companyIdOrFlavor,
                        u.entityId.toString()
                    ),
                    null,
                    EnvironmentConfig.getApiUrl(),
                    method = MethodType.DELETE
                ) {
                    // Only a 204 reply counts as deleted.
                    if (it.code == 204) {
                        dismissProgressDialog()

                        // Projects whose sortKey is the deleted folder's id go back to sortKey 0
                        // and are published. The loop runs over a copy of all projects.
                        VideoProject.getAllProjects().toList().asSequence().filter { project ->
                            project.sortKey == u.entityId
                        }.forEach { project ->
                            project.sortKey = 0L
                            VideoProject.publishUpdate(project, true, false)
                        }
                        val prefs = prefs
                        var changed = false
                        // Recent PDF urls. Each url maps to a file path, which is the url itself
                        // when none is stored, and each path may carry a folder id.
                        val recents = prefs.getJson("prefsKeyPdfUrls", object : TypeToken<List<String>>() {})
                            .toMutableList()
                        recents.toList().forEach { url ->
                            val filePath = prefs.getString("prefsKeyPdfFilePathForUrl_$url", url)!!
                            // A PDF in the deleted folder loses its folder id and moves to the
                            // front of the recents; for example, [a, b, c] with c in the folder
                            // becomes [c, a, b]. The loop walks a copy because recents changes
                            // inside it.
                            if (prefs.getLong("prefsKeyPdfFolderIdForPath_$filePath") == u.entityId) {
                                prefs.remove2("prefsKeyPdfFolderIdForPath_$filePath")
                                recents.remove(url)
                                recents.add(0, url)
                                activity.updateProject(Project.fromUrl(url, path = filePath))
                                changed = true
                            }
                        }
                        // The recents list is written back only when at least one PDF moved.
                        if (changed)
                            prefs.putJson("prefsKeyPdfUrls", recents, object : TypeToken<List<String>>() {})

                        // Drops the folder from this level's cache, saves that cache, removes the
                        // folder from the list and tells the other instances.
                        val cache = Cache.fontCache[dataKey]
                        cache?.removeAll { folder -> folder.entityId == u.entityId }
                        if (cache != null)
                            saveProjectFolders(dataKey, cache)
                        remove(u)
                        Event("cmdUpdateProjectFolders", this@ProjectFolders.hashCode()).post(0L)
                    } else if (dismissProgressDialog()) {
                        showFragmentRequestError(this@ProjectFolders)
                    }
                }
            }

            negativeButton(android.R.string.cancel) {}
        }
    }

    /**
     * Creates the folder named in the prompt under [folderId], in the cache stored under
     * [dataKey]. Null accepts the name; an empty name is refused with R.string.add_name.
     */
    inner class FolderNameCallback(
        private val folderId: Long,
        private val fragment: ProjectFolders,
        private val dataKey: String,
        private val fragmentHashCode: Int
    ) : (String) -> Int? {
        /**
         * The request runs after null is returned, and its reply is handled later.
         */
        override fun invoke(name: String): Int? =
            if (name.isNotEmpty()) {
                val json = JSONObject().put("name", name)
                // The parent id is sent only below the root; at level 0 the body holds just the
                // name.
                if (folderId != 0L)
                    json.put("folder", folderId)

                fragment.setLoading(true)

                FirestarterK<JSONObject>(
                    activity,
                    "brand/companies/%s/designs-folders".format(companyIdOrFlavor),
                    json.toJsonModel(),
                    EnvironmentConfig.getApiUrl()
                ) {
                    val folder = it.result?.toString()?.fromJsonSafely(object : TypeToken<Folder>() {})

                    if (folder != null) {
                        // The new folder is appended to the stored level cache but shown at the
                        // top of the list, and only while the fragment still shows dataKey.
                        val cache = Cache.fontCache[dataKey]
                        cache?.add(folder)
                        if (cache != null)
                            saveProjectFolders(dataKey, cache)
                        if (dataKey == screenName2)
                            fragment.add(0, folder)
                        Event("cmdUpdateProjectFolders", fragmentHashCode).post(0L)
                    } else
                        showFragmentRequestError(fragment)

                    fragment.setLoading(false)
                }
                null
            } else
                R.string.add_name
    }

    /**
     * Header row, used inside a folder or at any level when isDorderioCert() is true. It holds the
     * title, back and add buttons, and it accepts drops with the back button as the target view.
     */
    inner class CurrentFolderViewHolder(v: View) : ItemRecyclerHolder(v), FolderDragListener.DropProvider {
        val titleText: TextView = v.findViewById(R.id.tvName)
        val backButton: View = v.findViewById(R.id.bBack)

        init {
            val addButton: View = v.findViewById(R.id.bAdd)

            projects.button.parentFolder.set(backButton)
            projects.button.addFolder.set(addButton)

            // Back goes through the activity's back handling, as the system back does.
            backButton.setOnClickListener { activity?.onBackPressed() }

            // Operator precedence makes this `!isDorderioCert() || (hasMicroApp() &&
            // !isEditorOnlyMode())`. The Add button stays hidden unless one of those two holds.
            if (!isDorderioCert() || hasMicroApp() && !isEditorOnlyMode) {
                addButton.isVisible = true
                addButton.setOnClickListener {
                    // The level, key and hash code are fixed when Add is tapped, so the new folder
                    // goes to that level even if the user moves on while the prompt is open.
                    val folderId = folderId
                    val dataKey = screenName2
                    val fragmentHashCode = this@ProjectFolders.hashCode()

                    showEditTextDialogFragment(R.string.add_name, R.string.name, null, 0,
                        checkNewInput = FolderNameCallback(folderId, this@ProjectFolders, dataKey, fragmentHashCode))
                }
            }
        }

        override val targetView: View? = backButton
        override val scale = 1.5f

        /**
         * The title and the back button show only below the root.
         */
        override fun onPositionChanged(position: Int) {
            titleText.text = folderName
            titleText.isVisible = folderId != 0L
            backButton.visibility = titleText.visibility
        }

        override fun allowsDrop() = true

        override val parent: Any?
            get() = null
    }

    /**
     * One column per 180 units of screen width, with at least one; for example, 1080 gives 6
     * columns and 150 gives 1.
     */
    override val spanCount get() = max(1, screenSizeWithBars.x / 180)

    override fun isEmptyViewEnabled() = false

    /**
     * The header row takes one adapter position ahead of the folders.
     */
    override val itemOffset = 1
    override fun isTrackedScreen() = false
    override val recycler
        get() = this
    /**
     * Counts as offline only when the base class says so and the toolbar progress is not showing.
     */
    override fun isOfflineMode(): Boolean = super.isOfflineMode() && toolbarActivity?.progressVisibility != View.VISIBLE

    override fun getLayoutId(): Int = R.layout.fragment_wrap_content_static_list

    /**
     * View type -2 is the header: the current-folder layout inside a folder or when
     * isDorderioCert() is true, and a spacer otherwise. createViewHolder must make the same
     * choice.
     */
    override fun getLayoutRes(viewType: Int) =
        if (viewType == -2)
            if (folderId != 0L || isDorderioCert()) R.layout.item_project_current_folder else R.layout.item_project_folders_spacing
        else
            R.layout.item_folder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The level to open comes from argFolderId, and is the root when the argument is absent.
        folderId = arguments?.getLong("argFolderId", 0L) ?: 0L
        folderName = title
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        parentScreen
        projects.folderList.set(recyclerView, screen)

        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onResume() {
        // Checked before super.onResume(). When true, the cached folders are pushed into the list
        // once it returns; a pending refresh reloads them from the network instead.
        val refresh = isCacheValid()

        super.onResume()

        // With a valid cache the stored folders are shown; an empty cache adds nothing.
        if (refresh) {
            val cached = cache
            if (cached.isNotEmpty())
                addItems(cached)
        } else if (screenName2 in pendingRefreshKeys)
            refreshFromNetwork()
    }

    /**
     * False when logged out, when the cache is outdated, or when this level is marked for refresh.
     */
    fun isCacheValid(): Boolean =
        isLoggedIn() && !isCacheOutdated && screenName2 !in pendingRefreshKeys

    /**
     * Each list change below asks the attached RecyclerView for a new layout.
     */
    override fun set(index: Int, element: Folder): Folder {
        val removed = super.set(index, element)

        if (isAttached)
            recyclerView.requestLayout()

        return removed
    }

    /**
     * Posts cmdProjectFoldersEmptyChanged only when the list goes from empty to non-empty.
     */
    override fun add(index: Int, element: Folder) {
        val wasEmpty = isEmpty()

        super.add(index, element)

        if (isAttached)
            recyclerView.requestLayout()

        if (isEmpty() != wasEmpty)
            Event("cmdProjectFoldersEmptyChanged", parentFragment?.hashCode() ?: 0).post(0L)
    }

    /**
     * After inserting, the whole list is stored as the cache of the current level.
     */
    override fun insertItems(index: Int, data: Collection<Folder>) {
        super.insertItems(index, data)

        if (isAttached)
            recyclerView.requestLayout()

        saveProjectFolders(screenName2, items.toList())
    }

    /**
     * Posts cmdProjectFoldersEmptyChanged only when the removal leaves the list empty.
     */
    override fun remove(index: Int): Folder? {
        val wasEmpty = isEmpty()

        val removed = super.remove(index)

        if (isAttached)
            recyclerView.requestLayout()

        if (isEmpty() != wasEmpty)
            Event("cmdProjectFoldersEmptyChanged", parentFragment?.hashCode() ?: 0).post(0L)

        return removed
    }

    /**
     * Must agree with getLayoutRes. At the root without isDorderioCert(), the spacer layout gets a
     * ProjectFoldersViewHolder.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Folder> =
        if (viewType == -2)
            if (folderId != 0L || isDorderioCert())
                CurrentFolderViewHolder(v)
            else ProjectFoldersViewHolder(this, v)
        else
            ViewHolder(v)

    override var dropView: View? = null

    /**
     * Starts a drag with the folder as local state and no clip data. startDrag is used below
     * Android N, where startDragAndDrop does not exist. Failures are logged, not thrown.
     */
    override fun onItemLongClick(i: Int, v: View) {
        val item = items[i]

        try {
            val shadow = View.DragShadowBuilder(v)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                v.startDrag(null, shadow, item, 0)
            else
                v.startDragAndDrop(null, shadow, item, 0)

            // Clears any drop target left over from an earlier drag.
            dropView = null
        } catch (ex: Throwable) {
            logError(ex, 6)
        }
    }

    /**
     * Opens the folder in the same fragment: changes the level, reloads from that level's cache,
     * scrolls to the top and posts the folder.
     */
    override fun onItemClick(position: Int, v: View) {
        val item = items[position]

        folderId = item.entityId
        folderName = item.name
        reloadItems()
        scrollToPosition(0)

        Event("cmdProjectFolderSelected", item).post(0L)
    }

    /**
     * Handles the Event commands this fragment listens for.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdShowProjectFolders" -> {
                // The folder id travels in the event's delay field and the name in text; a null
                // delay means the root.
                folderId = event.delay ?: 0L
                folderName = event.text
                reloadItems()
                scrollToPosition(0)
            }
            "cmdUpdateProjectFolders" -> {
                if (event.number != hashCode () /*this is not the one who posted it*/) {
                    val wasEmpty = isEmpty()

                    // Reloads this level from the cache that another instance changed, then puts
                    // the posted folder at the top if it is not already there.
                    reloadItems()

                    if (isEmpty() != wasEmpty)
                        Event("cmdProjectFoldersEmptyChanged", parentFragment?.hashCode() ?: 0).post(0L)

                    (event.payload as? Folder)?.let { folder ->
                        if (!items.any { it.entityId == folder.entityId })
                            add(0, folder)
                    }
                }
            }
            "cmdRefreshProjectFolders" -> {
                // Only marks the level; the network call happens in the next onResume.
                pendingRefreshKeys += screenName2
            }
            "cmdUpdateParentIdOfElement" -> {
                // A folder dropped on another: payload is the dragged folder and extra is the
                // target, with null meaning the root. Only the instance that lists the dragged
                // folder handles it.
                val payload = event.payload as? Folder
                if (payload != null && payload in items && isAttached) {
                    AnalyticsLogger.logEventSimple("Drop project folder", true, true)

                    val folder = event.extra as? Folder
                    val view = recyclerView
                    val position = view.findViewHolderForAdapterPosition(toAdapterPosition(items.indexOf(payload)))
                    // Stops when the dragged folder's cell is not on screen, because its field
                    // must be locked during the request.
                    val holder = position as? ViewHolder ?: return

                    (parentFragment as? Recycler<*> ?: this).setLoading(true)
                    holder.nameEdit.setFocusableState(false)

                    val folderId = folder?.entityId ?: 0L
                    val defaultDataKey = screenName2
                    // Same value as levelKey(super.screenName2, folderId): the cache key of the
                    // target level.
                    val dataKey = if (folderId != 0L) "Folder_${super.screenName2}_${companyIdOrFlavor}_$folderId" else "${super.screenName2}_${companyIdOrFlavor}"

                    // The PATCH sets the parent id, or JSON null to move the folder to the root.
                    FirestarterK<JSONObject>(
                        activity,
                        "brand/companies/%1\$s/designs-folders/%2\$s".format(
                            companyIdOrFlavor,
                            payload.entityId.toString()
                        ),
                        JSONObject().put("folder", folderId.takeIf { it != 0L } ?: JSONObject.NULL).toJsonModel(),
                        EnvironmentConfig.getApiUrl(),
                        method = MethodType.PATCH
                    ) {
                        if (it.code == 200) {
                            // Removes the folder from the source level's cache. If it is absent,
                            // indexOfFirst gives -1, removeAt throws, and the catch only logs.
                            Cache.fontCache[defaultDataKey]?.run {
                                try {
                                    removeAt(indexOfFirst { it.entityId == payload.entityId })
                                } catch (ex: Throwable) {
                                    logError(ex, 6)
                                }
                            }

                            Cache.fontCache[dataKey]?.run {
                                // Inserts before the first folder with a larger id, or at the end;
                                // with ids 3, 7, 12 and a dragged 9, the target cache becomes 3,
                                // 7, 9, 12.
                                val i = indexOfFirst { it.entityId > payload.entityId }

                                if (i > -1)
                                    add(i, payload)
                                else
                                    add(payload)
                            }

                            // The list changes only if it still shows the source or the target
                            // level; otherwise only the caches change.
                            if (defaultDataKey == screenName2)
                                remove(payload)
                            else if (dataKey == screenName2) {
                                reloadItems()
                                scrollToPosition(0)
                            }

                            // Other instances reload their levels; this one skips the event by its
                            // own hash code.
                            Event("cmdUpdateProjectFolders", hashCode()).post(0L)
                        } else
                            showFragmentRequestError(this@ProjectFolders)

                        holder.nameEdit.setFocusableState(true)
                        (parentFragment as? Recycler<*> ?: this).setLoading(false)
                    }
                }
            }
        }
    }

}
