/*
 * Hosts the layers panel of the design editor: a tabbed pager with one page per LayerType and a
 * bar for searching, replacing, selecting and undoing. It talks to the editor only through posted
 * Event objects: it sends commands such as cmdSelectElements, cmdReplaceAllSearch and
 * cmdRequestLayers, and it handles replies in onEventMainThread. The layer list arrives with
 * cmdShowLayers and fills elements. searchNext and searchPrevious then move searchIndex through
 * that list and offer to continue on the next or previous page. A page switch follows a fixed
 * order: cmdUpdateCurrentPage sets pageUpdatePending and requests layers, and the following
 * cmdShowLayers resumes the search in the direction kept in searchFromEnd.
 */
package com.dorderio.app.fragments.editor

import app.billing2.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.MenuItem
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayerType
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.test.layers
import com.dorderio.certificates.R
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toLowerUs
import com.google.gson.reflect.TypeToken
import app.util.FragmentScreen
import app.util.getFragmentColor
import app.util.ThemeUtils.getFragmentColor
import app.util.ThemeUtils.formatString
import com.dorderio.app.utilities.hideKeyboard
import base.stringResource
import app.util.ThemeUtils.tempDir
import app.search.Searchable
import app.search.ensureArguments
import helpers.isAttached
import fragments.setPageIndex
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.Logger2
import helpers.createIntent
import kotlinx.android.synthetic.main.fragment_simple_editor.*
import java.io.File

/**
 * The search text lives in query: restoreQuery fills it in onCreate, saveQuery stores it in
 * onSaveInstanceState, and the search field shows it when the view is built.
 */
class SimpleEditor : PagerScreenFragment(), Searchable {

    /** A view of this editor by id, cached (for the Java click listeners). */
    fun findCachedView(id: Int): View? = findViewCached(id)

    companion object {
        private const val defaultIndex = 0
    }

    override val screen = Screen.SIMPLE_EDITOR

    override val isSearchActive = true

    override var query: String = ""

    /**
     * Set in onCreate from the argProject argument, so reading it earlier throws;
     * cmdUpdateProjectInEditor may later swap in an equal instance.
     */
    private lateinit var project: Project
    /**
     * One-based page number: showSearchMessage reads project.pages[page - 1], and both wrap
     * formulas assume a value from 1 to pages.size.
     */
    private var designPage = 1
    /**
     * The current selection, sent with cmdSelectElements and cmdSelectAllSearch and compared in
     * setSearchResults to pick the Select all label.
     */
    private var searchResults: List<EditorElement> = ArrayList()

    /**
     * Holds only elements of type group, keyed by id and filled from each cmdShowLayers;
     * forEachAncestor climbs parentId through it.
     */
    private var elementsById = LinkedHashMap<String, EditorElement>()
    /**
     * Keyed by the hashCode of an element id; true means a thumbnail request is in flight. It is
     * cleared by cmdShowThumbnail, cmdReloadLayer or a 5 second timer, and two ids with the same
     * hash share a slot.
     */
    private var thumbnailStates = SparseBooleanArray()
    /**
     * Layers of the current page, in order, from the last cmdShowLayers; while it is null, both
     * search methods do nothing.
     */
    @JvmField var elements: List<EditorElement>? = null
    /**
     * Stops requestLayers from posting a second request before cmdShowLayers answers the first.
     */
    private var layersRequested = false
    private var pageUpdatePending = false
    private var layersTabActive = false
    /**
     * Lets setSearchResults skip one label update right after the Select all button has set the
     * label itself.
     */
    private var ignoreSelectionUpdate = false
    /**
     * Direction of the last search step, which decides whether searchPrevious or searchNext
     * resumes after a page switch.
     */
    @JvmField var searchFromEnd = false
    /**
     * Index in elements of the current match; -1 means there is none and the next search starts
     * from an end of the list.
     */
    @JvmField var searchIndex = -1

    /**
     * Moves to the next element whose text contains query, ignoring case. Example: matches at 2
     * and 5 with searchIndex 2 finds 5. From 5, nothing follows, so it reports end_reached and
     * goes back to 2.
     */
    fun searchNext(query: String = this.query, keepLooking: Boolean = false) {
        if (query.isNotEmpty()) {
            searchFromEnd = false
            elements?.let { elements ->
                val nextIndex =
                    if (searchIndex < 0)
                        // find gives null when nothing matches, and indexOf(null) is then -1
                        // because the list type holds no nulls.
                        elements.indexOf(elements.find { it.text?.contains(query, true) == true })
                    else if (searchIndex < elements.size - 1)
                        // The search covers only the part after the current match, and indexOf
                        // maps the hit back to its position in the whole list.
                        elements.indexOf(elements.subList(searchIndex + 1, elements.size).find { it.text?.contains(query, true) == true })
                    else
                        -1

                if (nextIndex > -1) {
                    searchIndex = nextIndex
                    notifyLayerMatch()
                } else {
                    val firstItem = elements.find { it.text?.contains(query, true) == true }
                    val firstIndex = elements.indexOf(firstItem)
                    // The next page wraps around: with 3 pages and designPage 3 this is 1, and
                    // with designPage 2 it is 3.
                    val page = if (designPage < project.pages.size) designPage + 1 else 1

                    // With keepLooking, searchIndex is set even when firstIndex is -1;
                    // notifyLayerMatch then posts nothing.
                    if (firstIndex > -1 || keepLooking) {
                        searchIndex = firstIndex
                        showSearchMessage(page, R.string.end_reached)
                        notifyLayerMatch()
                    } else {
                        showSearchMessage(page, R.string.no_results)
                    }
                }
            }
        }
    }

    /**
     * Mirror of searchNext, searching backward. Example: matches at 1 and 4 with searchIndex 4
     * search elements 0 to 3 and find 1. From 1 it wraps to 4 and reports start_reached.
     */
    fun searchPrevious(query: String = this.query, keepLooking: Boolean = false) {
        if (query.isNotEmpty()) {
            searchFromEnd = true
            elements?.let { elements ->
                val prevIndex =
                    if (searchIndex < 0)
                        elements.indexOf(elements.findLast { it.text?.contains(query, true) == true })
                    else if (searchIndex > 0)
                        // subList(0, searchIndex) leaves out the current match itself.
                        elements.indexOf(elements.subList(0, searchIndex).findLast { it.text?.contains(query, true) == true })
                    else
                        -1

                if (prevIndex > -1) {
                    searchIndex = prevIndex
                    notifyLayerMatch()
                } else {
                    val lastItem = elements.findLast { it.text?.contains(query, true) == true }
                    val lastIndex = elements.indexOf(lastItem)
                    // The previous page wraps around: with designPage 1 and 4 pages this is 4.
                    val page = if (designPage > 1) designPage - 1 else project.pages.size

                    if (lastIndex > -1 || keepLooking) {
                        searchIndex = lastIndex
                        showSearchMessage(page, R.string.start_reached)
                        notifyLayerMatch()
                    } else {
                        showSearchMessage(page, R.string.no_results)
                    }
                }
            }
        }
    }

    /**
     * Runs after the pager is set up. It registers each button and text field in layers.button and
     * layers.textField, then wires the listeners that turn clicks into Events.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        tabLayout?.elevation = 0f
        initPager(savedInstanceState)

        layers.button.close.set(bClose)
        layers.button.undo.set(bUndo)
        layers.button.redo.set(bRedo)
        layers.button.previous.set(bPrevious)
        layers.button.next.set(bNext)
        layers.button.replace.set(bReplace)
        layers.button.replaceAll.set(bReplaceAll)
        layers.button.seeAll.set(bSeeAll)
        layers.button.selectAll.set(bSelectAll)
        layers.button.selectAllResults.set(bSelectAllResults)
        layers.textField.search.set(etSearch)
        layers.textField.replace.set(etReplace)

        // The hint takes designPage as it is when the view is built.
        etSearch.hint = formatString(R.string.search_page_d, designPage)
        etSearch.setText(query)

        bClose.setOnClickListener { activity?.onBackPressed() }

        // Undo and redo post the same command and differ only in the direction given in text.
        bUndo.setOnClickListener {
            Event(
                command = "cmdUndoRedo",
                text = "backward"
            ).post(0L)
        }

        bRedo.setOnClickListener {
            Event(
                command = "cmdUndoRedo",
                text = "forward"
            ).post(0L)
        }

        // Visibility comes from the arguments, which cmdUpdateUndoRedo rewrites, so a recreated
        // view shows the latest state.
        bUndo.visibility = if (arguments?.getBoolean("argShowUndo") == true) View.VISIBLE else View.INVISIBLE
        bRedo.visibility = if (arguments?.getBoolean("argShowRedo") == true) View.VISIBLE else View.INVISIBLE

        bSeeAll.setOnClickListener {
            Event(command = "cmdSimpleEditorSelection").post(0L)
            activity?.onBackPressed()
        }

        // The label decides the action. Deselect sends an empty selection; otherwise every element
        // with allowMultiSelect is selected.
        bSelectAll.setOnClickListener {
            searchResults = if (bSelectAll.text?.toString().equals(getString(R.string.action_deselect), true)) {
                ArrayList()
            } else {
                elements?.filter { it.allowMultiSelect() } ?: ArrayList()
            }

            Event(
                command = "cmdSelectElements",
                payload = searchResults
            ).post(0L)
            // If the posted event comes back to this fragment, setSearchResults uses up this flag
            // instead of rewriting the label flipped on the next line.
            ignoreSelectionUpdate = true
            // The label swaps between select_all and action_deselect; any other text becomes
            // select_all.
            bSelectAll.text = if (bSelectAll.text?.toString().equals(getString(R.string.select_all), true)) getText(R.string.action_deselect) else getText(R.string.select_all)
        }

        etSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            getElevationView()?.elevation = if (hasFocus) 2f else 0f
        }

        // Each edit sets searchIndex to -1, so the submitted query is searched from the top of the
        // list.
        etSearch.addAfterTextChangedListener { s ->
            searchIndex = -1
            if (isAttached()) onQueryTextSubmit(s.toString().trim())
        }

        bPrevious.setOnClickListener {
            searchPrevious()
        }

        bNext.setOnClickListener {
            searchNext()
        }

        // Replace sends only the replacement text; Replace all also sends the search text, both
        // trimmed.
        bReplace.setOnClickListener {
            Event(
                "cmdReplaceSelectedSearch",
                text = etReplace?.text?.toString()?.trim()
            ).post(0L)
        }

        bReplaceAll.setOnClickListener {
            Event(
                "cmdReplaceAllSearch",
                text = etSearch?.text?.toString()?.trim(),
                extra = etReplace?.text?.toString()?.trim()
            ).post(0L)
        }

        // The keyboard action on the replace field acts like a tap on Replace.
        etReplace.onImeAction { bReplace?.callOnClick() }

        bSelectAllResults.setOnClickListener {
            Event("cmdSelectAllSearch", payload = searchResults).post(0L)
        }
    }

    /**
     * Adds one tab per LayerType in declared order; onPageSelected uses the same order to map a
     * position back to a type.
     */
    override fun loadPages() {
        for (type in LayerType.values())
            addPageWithIcon(Screen.LAYERS, type.title, testKey = type.tabTestKey.key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // argProject is required, and !! throws if it is missing; a missing page argument keeps
        // designPage at 1.
        project = ensureArguments().getFromBundle("argProject", object : TypeToken<Project>() {})!!
        designPage = ensureArguments().getInt("argEditorCurrentPage", designPage)
        restoreQuery(arguments, savedInstanceState)
    }

    override fun onDestroyView() {
        layersTabActive = false
        ignoreSelectionUpdate = false
        super.onDestroyView()
    }

    /**
     * Handles editor events by command. Several branches compare event.number with the activity's
     * or this fragment's hashCode to skip events this instance posted itself.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdRequestThumbnail" -> {
                // For a new id, it marks the request as in flight and deletes the cached thumbnail
                // file. It then resets the element's thumbState and reposts the request, tagged
                // with the activity hash so this branch skips it.
                if (event.number != activity?.hashCode()) {
                    val id = event.text!!
                    if (!thumbnailStates[id.hashCode()]) {
                        activity?.let { activity ->
                            thumbnailStates.put(id.hashCode(), true)
                            EditorElement.thumbnailFile(id).delete()
                            elements?.let { elements ->
                                elements.find { it.id == id }?.let { it.thumbState = it.baseThumbState }
                            }
                            Event("cmdRequestThumbnail", id, activity.hashCode()).post(0L)
                            runDelayed(5000L) { thumbnailStates.put(id.hashCode(), false) }
                        }
                    }
                }
            }
            "cmdUpdateCurrentPage" -> {
                // Only events for an equal project are handled; the layers of the new page are
                // requested with force.
                if (event.project == project) {
                    designPage = event.number
                    pageUpdatePending = true
                    // The match position belongs to the old page; the new page is searched afresh.
                    searchIndex = -1
                    File(tempDir, "editor_thumbnails").deleteRecursively()
                    requestLayers(true)
                }
            }
            "cmdEditorElementsSelected" -> {
                // The payload is cast without a check and must be a list of EditorElement.
                setSearchResults(event.payload as MutableList<EditorElement>)
            }
            "cmdUpdateProjectInEditor" -> {
                // Takes the event's instance when it is equal to the current one, so later reads
                // use that instance.
                if (event.project == project) {
                    project = event.project!!
                }
            }
            "cmdShowThumbnail" -> {
                thumbnailStates.put(event.text!!.hashCode(), false)
            }
            "cmdRequestLayers" -> {
                // Forced when the event asks for it, or when a tab has been opened while the full
                // layer list, not a selection, is shown.
                if (event.number != activity?.hashCode()) {
                    requestLayers(event.enabled == true || layersTabActive && bSeeAll?.visibility == View.GONE)
                }
            }
            "cmdUpdateUndoRedo" -> {
                // A missing or non-Boolean value means hidden; saving it in the arguments keeps it
                // across view recreation.
                val undoState = event.payload as? Boolean ?: false
                val redoState = event.extra as? Boolean ?: false

                arguments?.putBoolean("argShowUndo", undoState)
                arguments?.putBoolean("argShowRedo", redoState)

                bUndo.visibility = if (undoState) View.VISIBLE else View.INVISIBLE
                bRedo.visibility = if (redoState) View.VISIBLE else View.INVISIBLE
            }
            "cmdShowLayers" -> {
                // enabled means only the layers of a selection are shown: See all is offered and
                // Select all is hidden.
                if (event.enabled == true) {
                    tvTitle.setText(R.string.layers_in_selection)
                    bSeeAll.visibility = View.VISIBLE
                    bSelectAll.visibility = View.GONE
                } else {
                    tvTitle.setText(R.string.layers)
                    bSeeAll.visibility = View.GONE
                    bSelectAll.visibility = View.VISIBLE
                }

                // A pending page switch has reset the position already; the search continues on the new page
                if (!pageUpdatePending)
                    searchIndex = -1

                elements =
                    event.payload as List<EditorElement>

                elements?.asSequence()
                    ?.filter { it.type == ElementType.group }
                    ?.forEach { elementsById[it.id] = it }

                setSearchResults(event.extra as MutableList<EditorElement>)
                Logger2.debug("Showing layers: ${elements?.takeIf { it.isNotEmpty() }?.joinToString { it.id } ?: "none"}")
                // The reply has arrived, so the next requestLayers may post again.
                layersRequested = false

                // After a page switch, the search continues on the new page in the direction last
                // used.
                if (pageUpdatePending) {
                    pageUpdatePending = false

                    if (searchFromEnd)
                        searchPrevious()
                    else
                        searchNext()
                }
            }
            "cmdReloadLayer" -> {
                // The event's element loses its cached URLs and thumbnail file. Unless enabled is
                // true, each ancestor group is also cleared and reposted, tagged with this
                // fragment's hashCode so the reposts are skipped here.
                if (event.number != hashCode()) {
                    val id = event.text!!
                    val item = elements?.find { it.id == id }

                    thumbnailStates.put(id.hashCode(), false)
                    item?.url = null
                    item?.thumbUrl = null
                    item?.thumbFile?.delete()

                    if (event.enabled != true && item != null) {
                        item.forEachAncestor {
                            thumbnailStates.put(it.id.hashCode(), false)
                            it.url = null
                            it.thumbUrl = null
                            it.thumbFile.delete()
                            Event(
                                command = "cmdReloadLayer",
                                text = it.id,
                                number = hashCode()
                            ).post(0L)
                        }
                    }
                }
            }
            "cmdSelectElements" -> {
                // Only selections posted elsewhere are taken; showSearchMessage tags its own with
                // this fragment's hashCode.
                if (event.number != hashCode())
                    setSearchResults(event.payload as MutableList<EditorElement>)
            }
        }
    }

    /**
     * Analytics is logged only when the tab changes; position indexes LayerType.values() in the
     * same order loadPages used.
     */
    override fun onPageSelected(position: Int) {
        if (position != currentPage)
            AnalyticsLogger.logEvent("Switched layers tab", mapOf("tab" to LayerType.values()[position].name.toLowerUs()))

        layersTabActive = true
        super.onPageSelected(position)
    }

    override fun onPause() {
        Fonts.removeFontRequestThread(requireActivity())
        super.onPause()
    }

    // region SEARCH

    override fun buildSubmit(arg: Any?) = Search.Submit.SUGGESTION

    /**
     * No suggestion list is supplied; results are handled through the layer pages and searchNext.
     */
    override fun searchResults(query: String): List<Any>? = null

    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }

    /**
     * Forwards the query to every page. A non-empty query shows the navigation and replace
     * controls and jumps to the first match; an empty one hides them. It always reports the submit
     * as handled.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        submitToPages(query, false)

        if (query.isNotEmpty()) {
            bPrevious.fadeIn()
            bNext.fadeIn()
            bReplace.fadeIn()
            bReplaceAll.fadeIn()
            bSelectAllResults.fadeIn()
            ivReplace.fadeIn()
            etReplace.fadeIn()
            searchNext(query)
        } else {
            bPrevious.fadeOut()
            bNext.fadeOut()
            bReplace.fadeOut(hide = true)
            bReplaceAll.fadeOut(hide = true)
            bSelectAllResults.fadeOut(hide = true)
            ivReplace.fadeOut(hide = true)
            etReplace.fadeOut(hide = true)
        }

        return true
    }

    override fun applyQuery(query: String) {
    }

    override fun setHint(hint: String) {
        // No-op
    }

    override fun clearQuery() {
    }

    override fun closeSearch() {
    }

    /**
     * Any query is submitted right away.
     */
    override fun shouldSearch(query: String): Boolean {
        onQueryTextSubmit(query)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
    }

    // endregion

    override fun hasTabs() = true

    override val isDynamic = true

    override fun getLayoutId() = R.layout.fragment_simple_editor

    /**
     * One page more than the column count is kept around.
     */
    override val pageLimit: Int
        get() = getColumnCount() + 1

    /**
     * Each page gets a copy of this fragment's arguments, including argProject, plus its own
     * position.
     */
    override fun addPageFragment(position: Int, pageScreen: FragmentScreen, pageFragment: ScreenFragment) {
        arguments?.let {
            pageFragment.ensureArguments().putAll(it)
        }

        pageFragment.setPageIndex(position)
    }

    override fun isTrackedScreen() = false

    override fun onMenuItemActionExpand(item: MenuItem) = true

    override fun onMenuItemActionCollapse(item: MenuItem) = true

    override fun getElevationView(): View? = llButtons

    /**
     * Climbs parentId link by link through elementsById and stops at the first parent not found
     * there, which includes any parent that is not a group.
     */
    private fun EditorElement.forEachAncestor(action: (EditorElement) -> Unit) {
        elementsById[parentId]?.let {
            action(it)
            it.forEachAncestor(action)
        }
    }

    /**
     * In a multi-page project it clears the selection and hides the keyboard. It then shows a
     * snackbar whose action opens the editor on the given page. A single-page project only gets
     * the message.
     */
    private fun showSearchMessage(page: Int, message: Int) {
        if (project.pages.size > 1) {
            etSearch?.hideKeyboard()
            setSearchResults(ArrayList())
            Event(
                command = "cmdSelectElements",
                number = hashCode(),
                payload = searchResults,
                extra = elementsById,
                enabled = false
            ).post(0L)

            toolbarActivity()?.showSnackbar(
                stringResource(message),
                color = getFragmentColor(R.color.gray_themed),
                action = formatString(R.string.search_page_d, page)
            ) {
                // page is one-based, so the design id is read from index page - 1.
                val js = "AppBridge.editor.call('page', 'move_to', {'design_id': ${project.pages[page - 1].designId}} )"
                val pairs = arrayOf<Pair<String, Any?>>(
                    "argProject" to project.toJsonString(),
                    "argEditorCurrentPage" to page,
                    "argOnEditorLoadedJsStringToRun" to js
                )

                // The flags bring an existing editor activity forward and deliver the new intent
                // to it, instead of stacking another instance.
                startActivity(
                    activity?.let { createIntent(it, DesignEditorActivity::class.java, *pairs) }
                        ?.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
        } else {
            toolbarActivity()?.showSnackbarWithAction(message)
        }
    }

    /**
     * Tagged with the activity's hashCode, so the cmdRequestLayers branch in onEventMainThread
     * skips this request.
     */
    private fun requestLayers(force: Boolean) {
        if (!layersRequested) {
            activity?.let {
                layersRequested = true
                Event(
                    command = "cmdRequestLayers",
                    number = it.hashCode(),
                    enabled = force
                ).post(0L)
            }
        }
    }

    /**
     * The editor is told only about real matches, never about -1.
     */
    private fun notifyLayerMatch() {
        if (searchIndex > -1) {
            Event("cmdFoundLayerMatch", searchIndex).post(0L)
        }
    }

    /**
     * The label reads Deselect only when the selection equals the multi-selectable elements in the
     * same order; otherwise it reads Select all.
     */
    private fun setSearchResults(results: MutableList<EditorElement>) {
        searchResults = results

        if (ignoreSelectionUpdate) {
            ignoreSelectionUpdate = false
        } else if (elements?.filter { it.allowMultiSelect() } == searchResults) {
            bSelectAll?.setText(R.string.action_deselect)
        } else {
            bSelectAll?.setText(R.string.select_all)
        }
    }

}
