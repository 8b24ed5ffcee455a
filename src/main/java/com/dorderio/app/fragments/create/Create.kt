/*
 * Shows design-format categories as pages of a pager so the user can pick a template, optionally
 * placing a settings page and a personalized page in front and an add-your-own-format page at the
 * end. loadPages either fills the pager from Cache through fillPagerFromCache, which rebuilds
 * categories and then calls filterPager to add pages and choose the page to select, or calls
 * refreshFromNetwork, whose fetch callback runs onRefreshed and then reload. Page index p maps to
 * items[p - headerCount], and addPageFragment, onPageSelected, updateAutomationButton and
 * applyQuery all rely on that offset. For search, searchResults builds the suggestion list,
 * buildSubmit sorts picked suggestions, applyQuery jumps to a matching page, and shouldSearch can
 * hand the query to a separate templates screen.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.util.forEach
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.util.FragmentScreen
import app.util.NavigationItem
import app.util.ThemeUtils.getColor
import resources.dpToPxInt
import base.formatResourceString
import app.util.ThemeUtils.getDimensionPixels
import base.pxToDp
import app.util.ThemeUtils.getString
import ui.setOnApplyWindowInsets
import base.storeString
import base.toDisplayString
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allFormatsCategory
import com.dorderio.app.utilities.brand
import com.dorderio.app.utilities.check
import com.dorderio.app.utilities.company
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.fetchCustomFormats
import com.dorderio.app.utilities.fetchFormatExtras
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.fetchSharedData
import com.dorderio.app.utilities.flattenFormats
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.hasTemplateAccess
import com.dorderio.app.utilities.isAutomationAllowed
import com.dorderio.app.utilities.isAutomationEnabled
import com.dorderio.app.utilities.isBusinessMode
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isLocalOnly
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPersonalized
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isPrintShop
import com.dorderio.app.utilities.isRestrictedTemplates
import com.dorderio.app.utilities.isTrialActive
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.preferences
import com.dorderio.app.utilities.refreshNavigation
import com.dorderio.app.utilities.restoreTabs
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.test.create
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.Search
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putAsJson
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toTrackingName
import com.dorderio.core.util.toast
import com.dorderio.core.view.LimitedViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.fragment_create.*
import app.menu.SuggestionAdapter
import app.model.DesignFormat
import app.model.FormatGroup
import app.model.Document as RestrictedTemplate
import org.json.JSONObject
import app.search.Searchable
import ui.args
import ui.index
import ui.isTabLayoutShown
import ui.setFormatKey
import com.dorderio.core.util.toolbarActivity
import helpers.createIntent
import com.dorderio.core.util.logError
import logging.logWarning
import util.putArguments

/**
 * Also acts as the Searchable target, so the search view's callbacks (query text, suggestions,
 * expand and collapse) arrive here.
 */
class Create : PagerScreenFragment(), Searchable {
    override val screen = Screen.CREATE

    /**
     * Read once from arguments in onCreate and passed on as JSON, both to each page fragment and
     * to the templates screen opened by shouldSearch.
     */
    private var project: Project? = null
    /**
     * Parsed from the argRestrictions string and passed unchanged to every category page as a
     * string again.
     */
    private var restrictions: JSONObject? = null
    /**
     * Holds either a key or a numeric id, because filterPager tries toLong first. It is cleared
     * once a page receives it, or once fillPagerFromCache finds no page for it.
     */
    private var formatToOpen: String? = null
    /**
     * From argShowAll; switches many checks between the full catalog and the business-mode subset.
     */
    private var showAll = false
    /**
     * One-shot flag. It is set after a successful fetch so that the next needsRefresh call returns
     * false and resets it.
     */
    private var skipCheck = false
    /**
     * Set only after a successful fetch and never cleared in this class; while it is false,
     * onQueryTextSubmit may still start a refresh.
     */
    private var loading = false
    /**
     * Set by the MORE_FORMATS suggestion and cleared when the search action collapses; while it is
     * set, searchResults shows every match.
     */
    private var showingMoreFormats = false
    private var flow = PickTemplateFlow.CREATE
    /**
     * Index into items, without the header pages; defaultPage adds headerCount when read.
     */
    private var selectedCategory = NO_PAGE
    /**
     * Every group taken from Cache, possibly with an all-formats group at the front; items holds
     * only the groups that became pages.
     */
    private val categories = ArrayList<FormatGroup>()

    /**
     * Number of pages in front of the first category page: one for the settings page and one for
     * the personalized page. Example: no trial, not business mode, personalized and showAll false
     * gives 1 + 1 = 2, so items[0] is page 2.
     */
    val headerCount: Int
        get() = (if (!isTrialActive && (!isBusinessMode || hasTemplateAccess && (!isPrintShop || !showAll))) 1 else 0) +
                if (!isPersonalized || showAll) 0 else 1

    /**
     * Category behind each category page, in page order; filterPager appends to it and
     * fillPagerFromCache clears it.
     */
    private val items = ArrayList<FormatGroup>()
    /**
     * Position in items of the page that should receive formatToOpen; -1 means none.
     */
    private var formatToOpenIndex = -1
    /**
     * Latest text typed, kept for the debounce check in onQueryTextChange.
     */
    private var lastQuery = ""
    var searchQuery = ""
    override var query: String
        get() = searchQuery
        set(value) { searchQuery = value }

    /**
     * Tabs scroll only in business mode with no header pages, and only when the base class also
     * allows scrolling.
     */
    override val isTabModeScrollable get() = isBusinessMode && headerCount == 0 && super.isTabModeScrollable
    /**
     * True for a business-mode pager with a single category and no header pages; onPagesUpdated
     * hides the tab strip in that case.
     */
    override fun isNotSchedule(): Boolean = isBusinessMode && categories.size == 1 && headerCount == 0

    override val offscreenPageLimit: Int get() = 1
    override val isSearchActive: Boolean get() = true
    override fun getLayoutId(): Int = R.layout.fragment_create
    val retainsSearchQuery: Boolean get() = true
    val canSearchAllTemplates: Boolean get() = showAll || !isBusinessMode || isPrintShop

    /**
     * Asymmetric on purpose. The setter stores a category index and the getter returns a page
     * index. Example: set 3 with headerCount 2, then read 5.
     */
    override var defaultPage: Int
        get() = headerCount + selectedCategory
        set(value) {
            selectedCategory = value
        }

    /**
     * A group matches when its own name matches or when any of its formats matches.
     */
    fun matchesCategory(i: FormatGroup, query: String) =
        i.displayName.submitQuery(query) || i.formats.any { m -> m.matchesSearchQuery(query) }

    /**
     * A format also matches on its width or height display string, so typing a dimension finds it.
     */
    fun DesignFormat.matchesSearchQuery(query: String) =
        displayName.submitQuery(query) || width.toDisplayString().submitQuery(query) || height.toDisplayString().submitQuery(query)

    /**
     * A non-empty query, where searching all templates is allowed, opens the TEMPLATES screen on
     * the back stack with this screen's flow, project and editor context. Any other query filters
     * the pages locally. The result is always true.
     */
    override fun shouldSearch(query: String): Boolean {
        if (query.isNotEmpty() && (!isBusinessMode || showAll || isPrintShop)) {
            toolbarActivity?.let { activity ->
                val fragment = Screen.TEMPLATES.create()
                fragment.putArguments(
                    "search_query" to query,
                    "argShowAll" to showAll,
                    "argProject" to project?.toJsonString(),
                    "argEditorCurrentPage" to (arguments?.getInt("argEditorCurrentPage") ?: 0),
                    "index" to index,
                    "argPickTemplateFlowType" to flow
                )
                activity.showFragment(fragment, R.id.container, Transition.OPEN, addToBackStack = true, isScreen = true)
            }
        } else {
            onQueryTextSubmit(query)
        }

        return true
    }

    /**
     * After the base class rebuilds its pages, the tab strip is hidden when only one business
     * category is shown.
     */
    override fun onPagesUpdated() {
        super.onPagesUpdated()

        tabLayout?.visibility = if (isNotSchedule()) View.GONE else View.VISIBLE
    }

    /**
     * A voluntary refresh already shows cached pages. It reloads only when the data changed, and
     * otherwise lets the pages refresh themselves. A non-voluntary refresh has no pages yet, so on
     * success it fetches the format extras before reloading, and on failure it shows the retry
     * button.
     */
    private fun onRefreshed(voluntaryRefresh: Boolean, changed: Boolean, success: Boolean) {
        if (voluntaryRefresh) {
            showProgress(View.GONE)

            if (changed) {
                reload(true, false)

                if (success) {
                    // Deferred by one message-loop turn so that checkHasFormats sees the page
                    // count after the reload.
                    runDelayed(0L) {
                        checkHasFormats()
                    }
                }
            } else {
                // Nothing changed and there is still no category: offer retry, then show either
                // the enterprise message or the support contact.
                if (categories.isEmpty()) {
                    bRefresh?.visibility = View.VISIBLE
                    if (isEnterprise)
                        checkHasFormats()
                    else
                        activity?.contactSupport("no_format_categories")
                }

                // The category pages refresh themselves (refresh() here would fetch the formats again)
                super.refresh()
            }
        } else if (success) {
            activity?.fetchFormatExtras {
                showProgress(View.GONE)
                reload(true)
            }
        } else {
            showProgress(View.GONE)
            bRefresh?.visibility = View.VISIBLE
        }

        // Print sizes are compared before and after fetching to detect changes
        if (success && isPremium && (showAll || microApp?.hasPrintableFormats != false) && (showAll || !isBusinessMode)) {
            val currentPrintSizesStructure = printSizesStructure

            activity?.fetchCustomFormats { ok ->
                if (ok && currentPrintSizesStructure != printSizesStructure)
                    reload(true, false)
            }
        }
    }

    /**
     * When showOnlineCheckToast returns true, nothing is fetched. The retry button appears only
     * for a non-voluntary refresh that has no categories to show.
     */
    private fun refreshFromNetwork(voluntaryRefresh: Boolean) {
        if (showOnlineCheckToast(activity)) {
            if (!voluntaryRefresh && categories.isEmpty())
                bRefresh?.visibility = View.VISIBLE
            return
        }

        showProgress(View.VISIBLE)
        bRefresh?.visibility = View.GONE

        // The show-all print-shop catalog is fetched under a fixed brand key; every other case
        // uses brand.
        activity.fetchFormats(if (showAll && isPrintShop) "dorderio" else brand, voluntaryRefresh) { success, changed ->
            if (success) {
                // Marks a successful fetch so that the next needsRefresh returns false and
                // onQueryTextSubmit stops refetching.
                skipCheck = true
                loading = true
            }

            // The format extras must be in Cache before onRefreshed reloads, so they are fetched
            // first when missing.
            if (success && Cache.formatExtras == null) {
                activity?.fetchFormatExtras {
                    onRefreshed(voluntaryRefresh, changed, success)
                }
            } else {
                onRefreshed(voluntaryRefresh, changed, success)
            }
        }
    }

    /**
     * The result stays null when automation is off, when the current page is a header page
     * (items.getOrNull of a negative index), or when the button view is missing, and the button is
     * then hidden. Example: currentPage 0 with headerCount 1 looks up index -1.
     */
    fun updateAutomationButton() {
        val updated = if (isAutomationEnabled) {
            items.getOrNull(currentPage - headerCount)?.let { category ->
                bAutomationAction?.let { button ->
                    button.text = formatResourceString(R.string.auto_create_s, category.displayName)
                    button.visibility = if (isUserVisible && category.hasAutoCreatePlaceholders()) View.VISIBLE else View.GONE
                }
            }
        } else null

        if (updated == null)
            bAutomationAction?.visibility = View.GONE
    }

    /**
     * After the base reload, swiping is limited to pages 1 through count - 2, which keeps the
     * settings page at 0 and the last page out of swipe reach. Enterprise and print-shop pagers
     * have no upper limit. Example: count 6 gives maxPage 4.
     */
    override fun reload(cache: Boolean, removePages: Boolean) {
        super.reload(cache, removePages)

        if (!isTrialActive && count > 0 && (!isBusinessMode || hasTemplateAccess && (!showAll || isRestrictedTemplates))) {
            vp?.let { pager ->
                val lastPage = if (!isEnterprise && !isPrintShop) count - 2 else Int.MAX_VALUE
                pager.minPage = 1
                pager.maxPage = lastPage
            }
        }
    }

    /**
     * Sorts a picked suggestion by its value. The two search actions become query submits.
     * MORE_FORMATS rebuilds the list in place and returns NOTHING so the search view stays open.
     * Any other value, which is a category title or a format label, goes to applyQuery as a
     * suggestion.
     */
    override fun buildSubmit(item: Any?): Search.Submit {
        when ((item as? SuggestionAdapter.Suggestion)?.value) {
            "SEARCH_CURRENT_FORMAT" -> return Search.Submit.QUERY
            "MORE_FORMATS" -> {
                showingMoreFormats = true
                (activity as? Search)?.let { search ->
                    search.onQueryTextChange(search.query)
                    runDelayed(201L) {
                        try {
                            (search.searchView as? com.dorderio.core.view.SearchView)?.autoComplete?.let {
                                if (!it.isPopupShowing)
                                    it.showDropDown()
                            }
                        } catch (e: Throwable) {
                            logError(e)
                        }
                    }
                }
                return Search.Submit.NOTHING
            }
            "SEARCH_ALL" -> return Search.Submit.QUERY_FROM_BUTTON
        }

        return Search.Submit.SUGGESTION
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // super.onCreateView has set the pager up (PagerScreenFragment.initPager).

        bRefresh.setOnClickListener { refresh() }

        // BLANK pages have no content; selecting one opens an action instead. Position 0 is the
        // settings page, which opens the format-order screen, and a later BLANK page is
        // add-your-own-format, which opens the dialog. userHidden, isResumed and isVisible filter
        // out selections made while the fragment is not shown.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!userHidden && tab != null && pages[tab.position] == Screen.BLANK && isResumed && isVisible) {
                    val addOwnFormat = tab.position > 0

                    AnalyticsLogger.logEvent(
                        "Customize formats",
                        mapOf("from" to if (addOwnFormat) "add own format text" else "settings icon")
                    )

                    // Both format lists must be cached before either action; otherwise custom
                    // formats are fetched first with a progress indicator.
                    if (Cache.userFormats.isNotEmpty() && Cache.companyFormats.isNotEmpty()) {
                        if (addOwnFormat) {
                            toolbarActivity?.show(DialogScreen.ADD_FORMAT.create(), false)
                        } else {
                            // Request code 6001 is the one onActivityResult answers with a reload.
                            startActivityForResult(activity?.let { createIntent(it, FormatOrderActivity::class.java) }, 6001)
                        }
                    } else {
                        // Custom formats have to be downloaded first
                        showProgress(View.VISIBLE)

                        activity.fetchCustomFormats { ok ->
                            showProgress(View.GONE)

                            if (!ok) {
                                // When the fetch fails, restoreTabs is called and no action opens.
                                restoreTabs()
                            } else if (addOwnFormat) {
                                toolbarActivity?.show(DialogScreen.ADD_FORMAT.create(), false)
                            } else {
                                startActivityForResult(activity?.let { createIntent(it, FormatOrderActivity::class.java) }, 6001)
                            }
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        // Keeps the floating button 8dp above the bottom navigation and the system inset. Example:
        // at density 2 with a 48px inset, the margin is the navigation height plus 16 + 48 px.
        bAutomationAction.apply {
            setOnApplyWindowInsets {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = getDimensionPixels(R.dimen.bottom_navigation_height) + 8.dpToPxInt + it.systemWindowInsetBottom
                requestLayout()
            }

            setOnClickListener {
                // Goes through EventBus, so onEventMainThread does the isAutomationAllowed check
                // and starts the activity for the current category.
                EventBus.getDefault().post(Event("cmdStartTemplateAutomationActivity", enabled = true))
            }
        }
    }

    /**
     * argFormatToOpen is removed after this read, so later calls, for example from
     * checkHasFormats, do not force another network refresh. formatToOpen itself was already
     * copied in onCreate.
     */
    override fun loadPages() {
        val formatArg = arguments?.getString("argFormatToOpen")

        if (formatArg != null)
            arguments?.remove("argFormatToOpen")

        // Opening a specific format in the create flow always fetches fresh formats first; the
        // printable-formats key is excluded from this.
        if (flow == PickTemplateFlow.CREATE && formatArg != null && formatArg != "PRINTABLE_FORMATS") {
            refreshFromNetwork(false)
        } else if ((if (showAll && isPrintShop) Cache.moreFormatCategories else Cache.formatCategories).isEmpty()) {
            val reloadAnyway = needsRefresh()

            if (!reloadAnyway)
                fillPagerFromCache()

            refreshFromNetwork(!reloadAnyway)
        } else {
            fillPagerFromCache()

            // needsRefresh is called once per branch here because it clears skipCheck as a side
            // effect.
            if (needsRefresh()) {
                refreshFromNetwork(false)
            } else if (!showAll || !isPrintShop) {
                if (Cache.needsFormatsUpdate())
                    refreshFromNetwork(true)
            }

            checkHasFormats()

            // Signed-out users who can still reach the server get the shared data when it is not
            // cached yet.
            if (isNotLoggedIn && !isLocalOnly && Cache.sharedData.isEmpty())
                activity?.fetchSharedData(null)
        }
    }

    /**
     * Accepts either a category title, which selects that page, or a format label as built by
     * getFormatLabel. A format label selects the category page and, after 100ms, the matching tab
     * inside the Formats page. The first match wins, and printable formats are never searched by
     * format.
     */
    override fun applyQuery(suggestion: String) {
        items.forEachIndexed { i, category ->
            val page = headerCount + i

            if (category.getCategoryTitle() == suggestion) {
                selectPage(page)
                return
            }

            if (matchesCategory(category, suggestion) && category.key != "PRINTABLE_FORMATS") {
                for (m in category.formats) {
                    if (m.getFormatLabel(category) == suggestion) {
                        selectPage(page)

                        runDelayed(100L) {
                            (pageFragments[page] as? Formats)?.let { formats ->
                                formats.selectPage(formats.tabFormats.indexOfFirst { it.getFormatLabel(category) == suggestion })
                            }
                        }

                        return
                    }
                }
            }
        }
    }

    /**
     * A refresh counts as voluntary unless needsRefresh reports that the cache is unusable.
     */
    override fun refresh() {
        refreshFromNetwork(!needsRefresh())
    }

    /**
     * Result 6001 comes from the format-order screen and reloads from cache. Result 1122 is
     * forwarded to every page fragment; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK)
            reload(true)
        else if (requestCode == 1122 && resultCode == Activity.RESULT_OK)
            pageFragments.forEach { _, fragment -> fragment.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // args is read here and again in addPageFragment and filterPager, so keys read later, such
        // as argEditorCurrentPage and argRestrictedTemplate, stay in it.
        val bundle = args

        (bundle.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow)?.let { flow = it }

        if (bundle.containsKey("argRestrictions"))
            restrictions = JSONObject(bundle.getString("argRestrictions")!!)

        project = bundle.getFromBundle("argProject", object : TypeToken<Project>() {})
        formatToOpen = bundle.getString("argFormatToOpen")
        showAll = bundle.getBoolean("argShowAll")

        restoreQuery(bundle, savedInstanceState)
    }

    /**
     * EventBus delivers onEventMainThread on the main thread. Commands that are not listed here go
     * to the toolbar activity's handleEvent.
     */
    fun onEventMainThread(event: Event) {
        when {
            event.command == "cmdNotifyFormatsChanged" -> reload(true)
            // A custom format added elsewhere triggers a reload only while the host activity is
            // resumed.
            event.command == "cmdAddCustomFormat" && event.enabled == true && toolbarActivity?.isResumed == true -> reload(true)
            event.command == "cmdStartTemplateAutomationActivity" && event.enabled == true -> {
                if (!isAutomationAllowed) {
                    activity.showUpgrade("Automate collection")
                } else {
                    // Automation targets the category of the current page; on a header page the
                    // lookup yields null and nothing starts.
                    items.getOrNull(currentPage - headerCount)?.let { category ->
                        startActivity(activity?.let {
                            createIntent(it, TemplateAutomationActivity::class.java, "CAMPAIGN_ID" to category.id)
                        })
                    }
                }
            }
            else -> toolbarActivity?.handleEvent(event)
        }
    }

    /**
     * Choosing the create drawer entry again jumps back to the default page, which is
     * selectedCategory plus headerCount.
     */
    fun onEventMainThread(item: DrawerItem) {
        if (item == DrawerItem.CREATE)
            selectPage(defaultPage)
    }

    /**
     * previousPage is captured before super.onPageSelected updates currentPage. The last chosen
     * category key is saved under a key built from the screen followed by true or false for
     * showAll, and filterPager restores it on the next build.
     */
    override fun onPageSelected(index: Int) {
        val previousPage = currentPage
        val category = items.getOrNull(index - headerCount)

        if (index != currentPage) {
            AnalyticsLogger.logEvent(
                "Switched campaign tab",
                mapOf("tab" to (category?.key ?: pages[index].name.toTrackingName()))
            )
        }

        // Stepping one page back without a swipe while the tab layout is shown resets that Formats
        // page to its first tab.
        if (index == previousPage - 1 && isTabLayoutShown()) {
            if ((viewPager as? LimitedViewPager)?.lastSelectionFromSwipe == false) {
                (pageFragments[index] as? Formats)?.selectPage(0)
            }
        }

        super.onPageSelected(index)

        if (previousPage != index && category != null) {
            preferences.storeString("prefsKeyLastTabFor_$screen$showAll", category.key)
        }

        updateAutomationButton()
    }

    /**
     * Hidden before pausing; onResume shows it again through updateAutomationButton when the
     * current category allows it.
     */
    override fun onPause() {
        bAutomationAction?.visibility = View.GONE
        super.onPause()
    }

    /**
     * Debounced logging: after 1000ms the query is logged only if it is still the latest text
     * (ignoring case) and longer than one character. Example: typing "ab" then "abc" quickly logs
     * only "abc".
     */
    override fun onQueryTextChange(newText: String): Boolean {
        lastQuery = newText

        runDelayed(1000L) {
            if (lastQuery.equals(newText, true) && newText.length > 1)
                AnalyticsLogger.logEvent("Search formats", mapOf("query" to newText))
        }

        return false
    }

    /**
     * An empty query moves off a header page to the first category page after 10ms. A non-empty
     * query starts a non-voluntary refresh when the data needs it and no progress indicator is
     * showing; when loading is true, needsRefresh is not called, so skipCheck stays set. The query
     * is always passed to the pages.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        if (query.isEmpty()) {
            runDelayed(10L) {
                val firstCategoryPage = headerCount
                if (currentPage < firstCategoryPage)
                    selectPage(firstCategoryPage)
            }
        } else if (!loading && needsRefresh()) {
            val progress = view?.findViewById<View>(R.id.progressMain) ?: activity?.findViewById<View>(R.id.progressMain)

            if (progress?.visibility != View.VISIBLE)
                refreshFromNetwork(false)
        }

        submitToPages(query, true)
        return true
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.select_a_template)
        activity?.refreshNavigation()
        updateAutomationButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
    }

    override fun onStart() {
        super.onStart()
        // Formats are refreshed on a later start only when the pager is built, the cache is usable
        // and Cache reports the formats as stale.
        if (initialized && !needsRefresh() && Cache.needsFormatsUpdate()) {
            refreshFromNetwork(true)
        }
    }

    /**
     * Runs only when the pager has no pages. An active query is cleared by refiltering with an
     * empty query. Categories that were all hidden are turned back on, with a toast, before the
     * pages are rebuilt. With no categories at all, retry is offered together with a message that
     * depends on enterprise mode and permission.
     */
    fun checkHasFormats() {
        if (count == 0) {
            when {
                searchQuery.isNotEmpty() -> filterPager("")
                categories.isNotEmpty() -> {
                    toast(R.string.format_settings_override)

                    categories.forEach {
                        it.setMenuSectionEnabled(true)
                        it.formats.forEach { m -> m.setMenuSectionEnabled(true) }
                    }

                    loadPages()
                }
                else -> {
                    bRefresh?.visibility = View.VISIBLE

                    if (isEnterprise) {
                        val message = if (hasPermission("campaigns_manage")) {
                            getString(R.string.there_are_no_campaigns_live_yet_you_can_create_campaigns_with_your_own_templates_etc)
                        } else {
                            formatResourceString(
                                R.string.there_are_no_campaigns_available_yet_s_is_working_on_getting_their_templates_ready_etc,
                                company?.displayPlan ?: "Example Studio"
                            )
                        }

                        alertCompat(message, null) {
                            positiveButton(android.R.string.ok) {}
                        }.showCompat()
                    } else {
                        activity?.contactSupport("no_format_categories")
                    }
                }
            }
        }
    }

    /**
     * BLANK and PLACEHOLDERS pages have no category, so they return before the items lookup.
     * Example: headerCount 2 and position 3 read items[1].
     */
    override fun addPageFragment(position: Int, page: FragmentScreen, pageFragment: ScreenFragment) {
        if (page == Screen.BLANK || page == Screen.PLACEHOLDERS)
            return

        val categoryIndex = position - headerCount
        val category = items[categoryIndex]

        pageFragment.putArguments(
            "argPickTemplateFlowType" to flow,
            "argShowAll" to showAll,
            "search_query" to searchQuery
        )

        restrictions?.let { pageFragment.args.putString("argRestrictions", it.toString()) }

        // Formats pages receive only the category key, while template-list pages receive the whole
        // category as JSON.
        if (page != Screen.TEMPLATES && page != Screen.GRID_TEMPLATES) {
            pageFragment.setFormatKey(category.key)

            // formatToOpen is passed to exactly one page and then cleared, so a recreated page
            // does not open it again.
            if (categoryIndex == formatToOpenIndex) {
                pageFragment.args.putString("argFormatToOpen", formatToOpen!!)
                formatToOpen = null
                formatToOpenIndex = -1
            }
        } else {
            pageFragment.args.putAsJson("argLayoutFormat", category)
        }

        // The editor context is passed on only when a project is present.
        if (project != null) {
            pageFragment.args.putAsJson("argProject", project!!)
            pageFragment.args.putInt("index", index)
            pageFragment.args.putInt("argEditorCurrentPage", args.getInt("argEditorCurrentPage"))
        }
    }

    /**
     * Builds the suggestion list: the action rows (search in the current format, and search all
     * when allowed) and the matching category titles and format labels, with a More row when the
     * list is cut short. The row limit comes from the screen height. Example: y 800 and tab height
     * 48 give (800 - 96) * 3 / 5 / 48 = 8.
     */
    override fun searchResults(query: String): List<Any?>? {
        val list = ArrayList<Any>()

        if (query.isNotEmpty()) {
            val currentFormats: Pair<FormatGroup?, DesignFormat?> =
                (pageFragments[currentPage] as? Formats)?.let { formats ->
                    formats.category to formats.tabFormats.getOrNull(formats.currentPage)
                } ?: (null to null)

            val (category, m) = currentFormats

            if (m == null)
                logWarning("No selected format detected")

            // The all-formats tab is labelled by its category name. Any other tab falls back from
            // the format name to its size text, then the category name, then an empty string.
            val searchCollectionLabel = if (category != null && m?.key?.contains("_ALL_FORMATS") == true)
                category.displayName
            else
                m?.displayName?.takeIf { it.isNotEmpty() } ?: m?.sizeText ?: category?.displayName ?: ""

            val initialSuggestions = mutableListOf(
                SuggestionAdapter.Suggestion(
                    "SEARCH_CURRENT_FORMAT", null,
                    formatResourceString(R.string.search_s1_in_s2_templates, "'$query'", searchCollectionLabel), 8
                )
            )

            if (!isBusinessMode || showAll || isPrintShop) {
                initialSuggestions.add(
                    SuggestionAdapter.Suggestion(
                        "SEARCH_ALL", getColor(R.color.accent, null),
                        formatResourceString(R.string.search_s_in_all_templates, "'$query'"), 0
                    )
                )
            }

            var maxResults = when {
                showingMoreFormats -> Int.MAX_VALUE
                // A phone in landscape gets 0 rows, which forces the branch below that puts the
                // action rows first with no limit.
                !isTablet && isLandscape -> 0
                else -> (screenSizeWithBars.y - tabHeight.pxToDp * 2) * 3 / 5 / 48
            }

            val matchedCategories = ArrayList<String>()

            categories.asSequence().filter {
                it.displayName.submitQuery(query)
            }.forEach {
                matchedCategories.add(it.getCategoryTitle())
            }

            categories.asSequence().filter { c ->
                c.key != "PRINTABLE_FORMATS" && matchesCategory(c, query)
            }.forEach { c ->
                c.formats.asSequence().filter {
                    it.matchesSearchQuery(query)
                }.forEach {
                    matchedCategories.add(it.getFormatLabel(c))
                }
            }

            // No room for more than the search actions
            if (maxResults <= initialSuggestions.size + if (matchedCategories.isEmpty()) 0 else 1) {
                list.addAll(initialSuggestions)
                maxResults = Int.MAX_VALUE
            }

            // Example: maxResults 8, two action rows and 12 matches. Since 12 - 2 > 8, More is
            // inserted at the front (three rows now) and 8 - 3 = 5 matches are taken; the three
            // rows appended below bring the total to 8.
            if (matchedCategories.size - initialSuggestions.size > maxResults) {
                initialSuggestions.add(
                    0,
                    SuggestionAdapter.Suggestion(
                        "MORE_FORMATS", null,
                        getString(R.string.more), 8
                    )
                )

                list.addAll(matchedCategories.take(maxResults - initialSuggestions.size))
            } else {
                list.addAll(matchedCategories)
            }

            // Action rows go at the end unless the branch above already put them first; they also
            // go at the end while showingMoreFormats is set.
            if (maxResults < Int.MAX_VALUE || showingMoreFormats)
                list.addAll(initialSuggestions)
        }

        return list
    }

    /**
     * Rebuilds categories from Cache, then lets filterPager turn them into pages. In business mode
     * without template access, only groups whose key, or one of whose format keys, is in
     * Defaults.hiddenFormats are kept.
     */
    fun fillPagerFromCache() {
        showProgress(View.GONE)
        bRefresh?.visibility = View.GONE

        items.clear()
        categories.clear()

        categories += when {
            isBusinessMode && !showAll && !hasTemplateAccess -> Cache.getFormats().asSequence().filter { category ->
                category.key in Defaults.hiddenFormats!! || category.formats.asSequence().any { it.key in Defaults.hiddenFormats!! }
            }.toList()
            showAll && isPrintShop -> Cache.getMoreFormats()
            else -> Cache.getFormats()
        }

        // The all-formats group is added at the front only when at least one category is visible
        // to the user.
        if (showAll || !isBusinessMode) {
            if (categories.any { it.isVisibleToUser }) {
                categories.add(0, allFormatsCategory(flattenFormats(categories)))
            }
        }

        if (isNotSchedule()) {
            if (toolbarActivity?.shouldShowNavigation() == true)
                toolbarActivity?.setAppBarSelected(true)
        }

        filterPager(searchQuery)

        // filterPager found no page for formatToOpen. The create flow then tries the business
        // drawer, or check for enterprise users outside business mode, or shows a toast. The value
        // is cleared in every case.
        if (formatToOpen != null && formatToOpenIndex < 0) {
            if (flow == PickTemplateFlow.CREATE) {
                if (isBusinessMode && !showAll) {
                    activity?.intent?.putExtra("argFormatToOpen", formatToOpen!!)
                    EventBus.getDefault().post(DrawerItem.MORE)
                } else if (!isBusinessMode && isEnterprise) {
                    activity?.let { check(1, it, null, "argFormatToOpen" to formatToOpen!!) }
                } else {
                    toast(R.string.could_not_open_format)
                }
            }

            formatToOpen = null
        }
    }

    /**
     * Appends one page per shown category to items and picks the category index to select. A
     * formatToOpen that parses as a number is matched by id, anything else by key.
     */
    fun filterPager(query: String) {
        val formatToOpenId = try {
            formatToOpen?.toLong()
        } catch (e: NumberFormatException) {
            null
        }
        var matchingFormat: DesignFormat? = null

        // A matching format is remembered for the template picker
        fun matchesFormatToOpen(element: FormatGroup): Boolean =
            if (if (formatToOpenId != null) element.id == formatToOpenId else element.key == formatToOpen) {
                if (element is DesignFormat)
                    matchingFormat = element
                true
            } else {
                false
            }

        fun containsFormatToOpen(category: FormatGroup): Boolean = when {
            formatToOpen == "PRINTABLE_FORMATS" -> category.key == "PRINTABLE_FORMATS"
            formatToOpen != null -> (category as? DesignFormat)?.let { matchesFormatToOpen(it) } == true ||
                    category.formats.asSequence().any { matchesFormatToOpen(it) }
            else -> false
        }

        // Groups whose own name, or one of whose format names, equals the query exactly (ignoring
        // case) take priority over the visibility filter.
        val categoriesOrFormatsFullyMatchingQuery = categories.asSequence().filter { category ->
            category.displayName.equals(query, true) || category.formats.asSequence().any { it.displayName.equals(query, true) }
        }.toList()

        val enabledCategories = categoriesOrFormatsFullyMatchingQuery.ifEmpty {
            categories.filter { category ->
                category.isVisibleToUser() && (category.formats.isEmpty() || category.formats.asSequence().any(
                    if (category.key != "PRINTABLE_FORMATS" && !isEnterprise) DesignFormat::isVisibleToUser else DesignFormat::isVisible
                ))
            }
        }

        // A query that equals a format name opens that format
        if (query.isNotEmpty() && query != getString(R.string.printables) && formatToOpen == null && enabledCategories.isNotEmpty()) {
            enabledCategories.any { category ->
                category.key != "PRINTABLE_FORMATS" && category.formats.asSequence().any { format ->
                    format.displayName.equals(query, true).also { matched ->
                        if (matched)
                            formatToOpen = format.key
                    }
                }
            }
        }

        // When no enabled category contains formatToOpen, every category is shown so that its page
        // still exists.
        val categoriesToShow = if (formatToOpen != null && enabledCategories.none { containsFormatToOpen(it) })
            categories
        else
            enabledCategories

        var pageToSelect = -1

        categoriesToShow.forEachIndexed { index, category ->
            items.add(category)

            // Plain groups get a Formats page. A DesignFormat group gets a grid page when
            // templates are restricted and its key is not hidden, a list page for enterprise or a
            // campaign-backed id, and a grid page otherwise.
            val pageScreen = when {
                category !is DesignFormat -> Screen.FORMATS
                !showAll && isRestrictedTemplates && category.key !in Defaults.hiddenFormats!! -> Screen.GRID_TEMPLATES
                isEnterprise || category.id != 0L && category.campaign != null -> Screen.TEMPLATES
                else -> Screen.GRID_TEMPLATES
            }

            addPageWithDefaults(
                pageScreen,
                category.displayName,
                testKey = if (category.key == "CUSTOM_FORMATS") create.button.custom.key else create.button.key(category.key)
            )

            if (containsFormatToOpen(category)) {
                formatToOpenIndex = index
                pageToSelect = index
            }
        }

        // Fallback that matches the groups themselves against formatToOpen across the full
        // categories list.
        if (formatToOpen != null && formatToOpenIndex < 0) {
            categories.forEachIndexed { index, category ->
                if (matchesFormatToOpen(category)) {
                    formatToOpenIndex = index
                    pageToSelect = index
                }
            }
        }

        // A page chosen for formatToOpen or by an exact query must not be replaced by the saved
        // last tab.
        var pageFixed = formatToOpen != null

        if (query.isNotEmpty() && formatToOpen == null) {
            val queryPage = enabledCategories.indexOfFirst {
                it.displayName.equals(query, true) && (it.key != "PRINTABLE_FORMATS" || query == getString(R.string.printables))
            }

            if (queryPage > -1) {
                pageToSelect = queryPage
                pageFixed = true
            }
        }

        if (count > 0) {
            // The page count here is taken before the header pages are added, so header pages are
            // added only when at least one category page exists.
            val showSettingsPage = !isTrialActive && !isBusinessMode || hasTemplateAccess && (!showAll || isRestrictedTemplates)

            if (showSettingsPage) {
                addPageWithDefaults(
                    Screen.BLANK,
                    menuDrawableId = R.drawable.ic_tune_24dp,
                    testKey = create.button.settings.key,
                    position = 0
                )
            }
            // Inserted right after the settings page when that page exists; otherwise at position
            // 0.
            if (isPersonalized && !showAll) {
                addPageWithDefaults(
                    Screen.PLACEHOLDERS,
                    "Personalized",
                    testKey = create.button.personalized.key,
                    position = if (showSettingsPage) 1 else 0
                )
            }
            if (!isEnterprise && showSettingsPage && !isPrintShop) {
                addPageWithIcon(Screen.BLANK, R.string.add_your_own_format, testKey = create.button.addYourOwnFormat.key)
            }
            // Without a restored state or a fixed page, the saved last tab wins. On the first
            // build the current selection is kept when it is valid, and otherwise the first
            // non-DesignFormat group is chosen. Example: firstCategoryPage 0, currentPage 3,
            // headerCount 1 and count 6 give 2.
            if (!restored && !pageFixed) {
                val lastSelected = preferences.getString("prefsKeyLastTabFor_$screen$showAll", null)
                val lastSelectedIndex = if (lastSelected != null) items.indexOfFirst { it.key == lastSelected } else -1

                if (lastSelectedIndex > -1) {
                    pageToSelect = lastSelectedIndex
                } else if (!initialized) {
                    val firstCategoryPage = maxOf(0, items.indexOfFirst {
                        it !is DesignFormat && !(showAll && isBusinessMode && it.key in Defaults.hiddenFormats!!)
                    })

                    pageToSelect = currentPage - headerCount

                    if (query.isNotEmpty() || firstCategoryPage >= pageToSelect || pageToSelect >= count)
                        pageToSelect = firstCategoryPage
                }

                // When nothing was chosen and printables come first, the next category is
                // selected.
                if (pageToSelect < 0 && categories.firstOrNull()?.key == "PRINTABLE_FORMATS")
                    pageToSelect = 1
            }

            // Stored as a category index; defaultPage adds headerCount.
            if (pageToSelect > -1)
                selectedCategory = pageToSelect
        }

        // A restricted template in the arguments opens PickTemplateActivity after 500ms, with
        // every argument, argShowSet and the matched format. This happens for enterprise users or
        // when the template has more than one page; a restored state skips it.
        if (!restored && args.containsKey("argRestrictedTemplate")) {
            val restrictedTemplate = args.getFromBundle("argRestrictedTemplate", object : TypeToken<RestrictedTemplate>() {})

            if (restrictedTemplate != null && (isEnterprise || restrictedTemplate.pages.size > 1)) {
                runDelayed(500L) {
                    activity?.let { hostActivity ->
                        activity?.let { createIntent(it, PickTemplateActivity::class.java) }
                            ?.putExtras(args)
                            ?.putExtra("argShowSet", true)
                            ?.putExtra("argLayoutFormat", matchingFormat?.toJsonString())
                            ?.let { hostActivity.startActivityForResult(it, 9200) }
                    }
                }
            }
        }
    }

    /**
     * Consumes skipCheck, so it returns false exactly once after each successful fetch. Otherwise
     * it reports the cache as unusable when a signed-out user has neither a unit preference nor
     * region info, when a premium user lacks print sizes, or when the catalog in use is empty.
     */
    private fun needsRefresh(): Boolean {
        if (skipCheck) {
            skipCheck = false
            return false
        }

        if (isNotLoggedIn && !preferences.contains("paper_measure_unit") && Cache.regionInfo == null)
            return true

        return Cache.printSizes.isEmpty() && isPremium && (showAll || !isBusinessMode) ||
                (if (showAll && isPrintShop) Cache.getMoreFormats() else Cache.getFormats()).isEmpty()
    }

    /**
     * A DesignFormat with an empty name is titled by its size text; every other group uses its
     * name.
     */
    fun FormatGroup.getCategoryTitle(): String =
        if (this !is DesignFormat || displayName.isNotEmpty()) displayName else sizeText

    /**
     * Both searchResults and applyQuery build labels here, so the label shown and the label looked
     * up stay equal.
     */
    fun DesignFormat.getFormatLabel(category: FormatGroup): String =
        formatResourceString(
            R.string.s1_s2_in_brackets,
            if (displayName.isNotEmpty()) displayName else sizeText,
            category.displayName
        )

    fun onSearchExpanded() {}

    fun onSearchCollapsed() {}

    fun onSearchQueryCommitted(query: String) {}

    /**
     * The hint is written to the activity's search view only when the activity implements Search.
     */
    override fun setHint(hint: String) {
        (activity as? Search)?.searchView?.queryHint = hint
    }

    /** Forgets the query; the next search starts empty. */
    override fun clearQuery() {
        searchQuery = ""
    }

    override fun closeSearch() {
        toolbarActivity?.toolbar?.collapseActionView()
    }

    /**
     * Collapsing the search ends the show-everything mode, so the next search is limited again.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        showingMoreFormats = false
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    companion object {
        /** No category chosen yet; the pager then keeps its own selection. */
        private const val NO_PAGE = -1

        /**
         * Flattens Cache.printSizes into strings of width, "x", height and region, for example
         * "210x297EU". onRefreshed compares two of these lists to detect a change.
         */
        val printSizesStructure: ArrayList<String>
            get() = Cache.printSizes.flatMapTo(ArrayList()) { (region, sizes) ->
                sizes.map { "${it.width}x${it.height}$region" }
            }
    }
}
