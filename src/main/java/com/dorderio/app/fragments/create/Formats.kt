/*
 * Builds a tabbed pager of design formats for one format category chosen by categoryKey. onCreate
 * reads the bundle arguments and picks category and allFormats from Cache or from the user's
 * custom format groups; loadPages and filterPager then turn the filtered formats into tabFormats
 * entries and pages, keeping tab index equal to page index. addPageFragment hands each page its
 * format plus the shared restrictions, project and search query, while inflateTab styles each tab
 * in the background and applies the result on the UI thread. Several Formats pagers can sit side
 * by side inside a parent pager: on visibility and edge-tab selection they select the neighbour's
 * facing tab and resume its Picasso tag. Search submissions are forwarded to the pages.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.forEach
import app.util.FragmentScreen
import app.util.ThemeUtils.getColor
import resources.dpToPxInt
import app.util.ThemeUtils.getDrawable
import base.getAccentForegroundColor
import base.getBackgroundAccent
import base.getPrimaryColor
import base.save
import app.util.ThemeUtils.getString
import com.dorderio.app.Screen
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.filterPrintable
import com.dorderio.app.utilities.formatGroupFrom
import com.dorderio.app.utilities.formatGroupsOf
import com.dorderio.app.utilities.isCompanyOnly
import com.dorderio.app.utilities.isFormatFilterEnabled
import com.dorderio.app.utilities.isGuestUser
import com.dorderio.app.utilities.isPaidUser
import com.dorderio.app.utilities.isShowAllAllowed
import com.dorderio.app.utilities.loadFormatGroups
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.test.create
import com.dorderio.app.utilities.tintDrawable
import com.dorderio.certificates.R
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.picasso
import com.dorderio.core.util.putJson
import com.dorderio.core.util.setLongClickTooltip
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toLowerUs
import com.google.gson.reflect.TypeToken
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import java.util.concurrent.CopyOnWriteArrayList
import app.model.Document
import app.model.DesignFormat
import app.model.FormatGroup as FormatSection
import org.jetbrains.anko.find
import org.jetbrains.anko.findOptional
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import app.search.Searchable
import ui.args
import ui.categoryKey
import ui.editorState
import com.dorderio.core.util.toolbarActivity
import util.setImage
import util.warn
import com.dorderio.core.util.withArgs

/**
 * Pager of format tabs for one format category. Each tab maps one-to-one to an entry of
 * tabFormats, so tabFormats and the pager's pages must be cleared and filled together.
 */
class Formats : PagerScreenFragment(), Searchable {

    /**
     * Group whose formats are shown; set in onCreate, possibly built on the fly by formatGroupFrom
     * or formatGroupsOf, and swapped in refresh for the newer cached group with the same key.
     */
    var category: FormatSection? = null
    /**
     * Read from argProject; when non-null its JSON, the editor state and argEditorCurrentPage are
     * forwarded to every page fragment.
     */
    var project: Project? = null
        private set
    var restrictedTemplate: Document? = null
    /**
     * Parsed from the argRestrictions string and serialized back to a string for each page.
     */
    var restrictions: JSONObject? = null
    /**
     * Key or numeric id of the tab to open first; filterPager tries it as a Long, so "42" matches
     * format id 42 while a non-numeric value such as "A4" is compared against format keys.
     */
    var formatToOpen: String? = null
    /**
     * Also part of the preference key for the last tab, so tab memory is kept separately for both
     * modes.
     */
    var showAll = false
    override val offscreenPageLimit: Int get() = 1
    override val screen = Screen.FORMATS
    /**
     * One entry per tab, in tab order; filterPager sets currentPage from its size, so it must be
     * cleared before pages are rebuilt.
     */
    val tabFormats = arrayListOf<DesignFormat>()
    /**
     * Wrapped in a CopyOnWriteArrayList wherever it is assigned in this class.
     */
    var allFormats: List<DesignFormat> = emptyList()
    var pickTemplateFlow = PickTemplateFlow.CREATE
    /**
     * Backing field of query; saved in onSaveInstanceState and restored in onCreate.
     */
    var searchQuery = ""
    override var query: String
        get() = searchQuery
        set(value) { searchQuery = value }

    override val isTabModeScrollable get() = false

    /**
     * The indicator is hidden by giving it zero height; the selected tab is instead shown by the
     * state-list backgrounds built in inflateTab.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        tabLayout?.setSelectedTabIndicatorHeight(0)
    }

    /**
     * Computes labels, colors and drawables on a background thread, then applies them to the views
     * on the UI thread and calls callback only after all views are set.
     */
    override fun inflateTab(position: Int, view: View, tabView: View, callback: Pager.(View) -> Unit) {
        doAsyncDefault {
            // Read on the background thread, so position must still be a valid index into
            // tabFormats when this runs.
            val format = tabFormats[position]
            val fs = format.sizeLabel

            val iconId = fs.iconId

            var displayedTitle = fs.title

            val tooltip = fs.fullName

            val shortName = fs.shortName
            val description = format.sizeText

            val bg = tabView.context?.getBackgroundAccent()

            val rlBackground = view.find<View>(R.id.rlBackground)
            val ivIcon = view.find<ImageView>(R.id.ivIcon)
            val tvName = view.find<TextView>(R.id.tvName)
            val tvCampaign = view.findOptional<TextView>(R.id.tvCampaign)
            val tvTitle = view.find<TextView>(android.R.id.text1)

            // A campaign label is looked up only when there is no short name or the title merely
            // repeats the size text, and only when the layout has a tvCampaign view; custom
            // formats get the "custom" string instead of a campaign name.
            val campaignName = if (shortName == null || displayedTitle == description) {
                if (tvCampaign != null && format.custom) getString(R.string.custom)
                else if (tvCampaign != null) format.findByCampaign()?.displayName
                else null
            } else null

            // For a non-custom format whose title equals its size text, the campaign name becomes
            // the title, which the check at the end of the UI block then uses to hide the
            // duplicate campaign line.
            if (campaignName != null && !format.custom && displayedTitle == description)
                displayedTitle = campaignName

            // The final title is stored per position only while weakRef still yields an object.
            weakRef.get()?.let { it.tabDescriptions[position] = displayedTitle }

            setLongClickTooltip(tabView, tooltip)

            // Built only when a background accent color exists: the selected state uses the
            // selected-tab gradient with a 1dp accent stroke, mutated so the stroke does not
            // change the shared state of that drawable elsewhere; the unselected state is gray0,
            // or light gray without a context.
            val customBackground = bg?.let { color ->
                StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_selected), (tabView.context?.let { getDrawable(R.drawable.tab_format_background_selected, it) } as? GradientDrawable)?.apply {
                        mutate()
                        setStroke(1.dpToPxInt(), color)
                    })
                    addState(intArrayOf(), ColorDrawable(tabView.context?.let { getColor(R.color.gray0, it) } ?: Color.LTGRAY))
                }
            }

            // Selected text takes the primary color unless it equals the accent foreground color
            val customNameTextColor = tabView.context?.let { c ->
                val primaryColor = c.getPrimaryColor()

                (primaryColor != c.getAccentForegroundColor()).takeIf { it }?.let { primaryColor }
            }?.let { selected ->
                ColorStateList(stateSelectedStates, intArrayOf(selected, Color.WHITE))
            }

            // Selected icons sit on a solid circle tinted with the accent color, unselected ones
            // on the inactive circle drawable.
            val customIconBackground = bg?.let { color ->
                StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_selected), (tabView.context?.let { getDrawable(R.drawable.solid_circle, it) } as? GradientDrawable)?.apply {
                        tintDrawable(this, color, 0)
                    })
                    addState(intArrayOf(), tabView.context?.let { getDrawable(R.drawable.circle_inactive, it) })
                }
            }

            // Only for tabs with an icon, and only when the primary color differs from the accent
            // foreground; unselected icons use the accent foreground color, or white without a
            // context.
            val customIconTint = iconId.takeIf { it != 0 }?.let {
                tabView.context?.let { c ->
                    val primaryColor = c.getPrimaryColor()

                    (primaryColor != c.getAccentForegroundColor()).takeIf { it }?.let { primaryColor }
                }?.let { selected ->
                    ColorStateList(stateSelectedStates, intArrayOf(selected, tabView.context?.getAccentForegroundColor() ?: Color.WHITE))
                }
            }

            // All view changes happen here; the drawables computed above are applied only when
            // they were built.
            uiThread {
                if (customBackground != null)
                    rlBackground.background = customBackground

                if (customNameTextColor != null)
                    tvName.setTextColor(customNameTextColor)

                // The campaign line reuses the tab layout's text colors so it follows the same
                // selected and unselected colors as tab titles.
                if (tvCampaign != null) {
                    it.tabLayout?.tabTextColors?.let { colors ->
                        tvCampaign.setTextColor(colors)
                    }

                    tvCampaign.text = format.findByCampaign()?.displayName
                }

                if (customIconBackground != null)
                    ivIcon.background = customIconBackground

                // Precedence is an icon resource, then the short name as text, then a person icon
                // for custom formats; otherwise the icon is hidden and the labels are re-anchored.
                when {
                    iconId != 0 -> {
                        ivIcon.setImage(iconId)
                        customIconTint?.let { tint -> ivIcon.imageTintList = tint }
                    }
                    shortName != null -> {
                        tvName.text = shortName
                    }
                    format.custom -> {
                        ivIcon.setImage(R.drawable.ic_person_24dp)
                    }
                    else -> {
                        // With the icon gone, title and campaign lose their end-of anchors and
                        // align to the start; the title is centred horizontally only when there is
                        // no campaign line, and its start margin copies its end margin.
                        ivIcon.visibility = View.GONE
                        (tvCampaign?.layoutParams as? RelativeLayout.LayoutParams)?.run {
                            removeRule(RelativeLayout.END_OF)
                            removeRule(RelativeLayout.RIGHT_OF)
                            addRule(RelativeLayout.ALIGN_START, android.R.id.text1)
                        }
                        (tvTitle.layoutParams as RelativeLayout.LayoutParams).run {
                            removeRule(RelativeLayout.END_OF)
                            removeRule(RelativeLayout.RIGHT_OF)
                            if (tvCampaign == null)
                                addRule(RelativeLayout.CENTER_HORIZONTAL)
                            marginStart = marginEnd
                        }
                    }
                }

                // The campaign line is hidden when there is no name, when it equals the title, or
                // when it contains the title case-sensitively; a campaign "Wedding Cards" with
                // title "Wedding" is hidden. The title is then centred vertically with no top
                // margin.
                if (tvCampaign != null && (campaignName == null || displayedTitle == campaignName || campaignName.contains(displayedTitle, false))) {
                    (tvTitle.layoutParams as RelativeLayout.LayoutParams).run {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                        topMargin = 0
                    }

                    tvCampaign.visibility = View.GONE
                }

                tvTitle.text = displayedTitle

                callback(it, view)
            }
        }
    }

    override fun hasTabs() = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with request code 1122 and RESULT_OK are passed on, to every page fragment;
        // any other result is dropped here without calling super.
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK) {
            pageFragments.forEach { _, fragment -> fragment.onActivityResult(requestCode, resultCode, data) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The query is written after the base state so restoreQuery in onCreate can read it back.
        saveQuery(outState)
    }

    /**
     * Arguments are read before categoryKey is examined, because the category branches depend on
     * showAll.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.args

        // Keeps the default CREATE flow when the argument is missing or of another type.
        pickTemplateFlow = args.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow ?: pickTemplateFlow
        if (args.containsKey("argRestrictedTemplate")) restrictedTemplate = args.getFromBundle("argRestrictedTemplate", object : TypeToken<Document>() {})
        if (args.containsKey("argRestrictions")) restrictions = JSONObject(args.getString("argRestrictions")!!)
        project = args.getFromBundle("argProject", object : TypeToken<Project>() {})
        formatToOpen = args.getString("argFormatToOpen")
        showAll = args.getBoolean("argShowAll")
        restoreQuery(args, savedInstanceState)

        // Without a categoryKey, category stays null and allFormats empty, so loadPages takes its
        // warning path.
        categoryKey?.let { key ->
            when {
                // Custom formats come from the user's stored format groups, and a category is
                // synthesized from them.
                key == "CUSTOM_FORMATS" -> {
                    allFormats = CopyOnWriteArrayList(loadFormatGroups(true))
                    category = formatGroupFrom(allFormats.toList())
                }
                // Any key other than the custom and printable ones names a cached section,
                // searched in the full cache only when showAll is set and allowed.
                key != "PRINTABLE_FORMATS" -> {
                    val all = when {
                        showAll && isShowAllAllowed -> Cache.allFormats
                        else -> Cache.getFormats()
                    }

                    all.asSequence().find { it.key == key }?.let { section ->
                        category = section

                        // A matching section without formats is rejected with an exception instead
                        // of showing an empty pager.
                        if (section.formats.isEmpty())
                            throw IllegalArgumentException("Invalid format category")

                        allFormats = CopyOnWriteArrayList(run {
                            // Restricted users only see the formats listed in the default keys
                            if (isFormatFilterEnabled && !showAll && !isPaidUser && section.key !in Defaults.formatKeys!!)
                                section.formats.filter { it.key in Defaults.formatKeys!! }
                            else
                                section.formats
                        })
                    }
                }
                else -> {
                    // Printable formats are gathered from every section, then reduced by
                    // filterPrintable and grouped into one synthetic category.
                    val all = when {
                        // Restricted users keep a section if its key is a default key or if any of
                        // its formats has a default key.
                        isFormatFilterEnabled && !showAll && !isPaidUser -> Cache.getFormats().asSequence().filter { section ->
                            section.key in Defaults.formatKeys!! || section.formats.asSequence().any { it.key in Defaults.formatKeys!! }
                        }.toList()
                        showAll && isShowAllAllowed -> Cache.allFormats
                        else -> Cache.getFormats()
                    }
                        .filterPrintable()

                    allFormats = CopyOnWriteArrayList(all)

                    category = formatGroupsOf(allFormats.toList())
                }
            }
        }
    }

    /**
     * After reloading, the tab facing the parent pager's current page is selected: with pageIndex
     * 2 and parent page 3 the last tab is chosen, with pageIndex 4 tab 0, and equal indexes leave
     * the selection unchanged.
     */
    override fun reload(whenActive: Boolean, scrollToTab: Boolean) {
        super.reload(whenActive, scrollToTab)
        // Select the tab nearest to the parent pager's current page
        val h = pageIndex
        pager?.let { pager ->
            val i = pager.currentPage
            if (h < i) selectPage(pages.lastIndex) else if (h > i) selectPage(0)
        }
    }

    override fun loadPages() {
        // Cleared first so tab indexes and currentPage computed in filterPager start from zero.
        tabFormats.clear()

        if (category != null && allFormats.isNotEmpty()) {
            filterPager(searchQuery)

            // When the query matches nothing, the pager is rebuilt unfiltered rather than left
            // without tabs.
            if (count == 0)
                filterPager("")
        } else {
            warn("No formats in format pager")

            // The contact error dialog is shown only to a visible, non-guest user.
            if (isUserVisible && !isGuestUser)
                activity?.showContactErrorDialog("no_formats")
        }
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
        super.onUserVisibilityChanged(visible)

        if (visible) {
            val selected = currentPage
            val index = pageIndex
            val lastIndex = pages.lastIndex

            if (pagesReady) {
                // Stores the selected tab's key for this screen and showAll mode, and resumes
                // Picasso tags keyed by the adjacent tabs' format keys so their thumbnails load.
                tabFormats.getOrNull(selected)?.let { prefs.save("prefsKeyLastTabFor_$screen$showAll", it.key) }
                tabFormats.getOrNull(selected + 1)?.let { picasso.resumeTag(it.key) }
                tabFormats.getOrNull(selected - 1)?.let { picasso.resumeTag(it.key) }
            }

            // Neighbouring Formats pagers are moved to the tab facing this one; when this pager
            // sits on its last tab, the next pager's first tab is resumed, and when on tab 0, the
            // previous pager's last tab.
            pager?.let { pager ->
                (pager.pageFragments[index + 1] as? Formats)?.let { next ->
                    next.selectPage(0)
                    if (selected == lastIndex)
                        next.tabFormats.getOrNull(0)?.let { picasso.resumeTag(it.key) }
                }

                (pager.pageFragments[index - 1] as? Formats)?.let { previous ->
                    previous.selectPage(previous.pages.lastIndex)
                    if (selected == 0)
                        previous.tabFormats.getOrNull(previous.pages.lastIndex)?.let { picasso.resumeTag(it.key) }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_formats

    /**
     * Appends one tab and page per filtered format, setting currentPage to the requested or
     * remembered tab, and may prepend an "All" tab.
     */
    fun filterPager(query: String) {
        // A formatToOpen that is not a number yields null, switching the comparisons below from id
        // to key.
        val formatIdToOpen = try {
            formatToOpen?.toLong()
        } catch (e: NumberFormatException) {
            null
        }

        // Get the last tab used
        val lastTab = prefs.getString("prefsKeyLastTabFor_${Screen.CREATE}$showAll", null)

        // The remembered tab of this screen is used only when the last category chosen on the
        // CREATE screen is this category.
        val restoredTab = if (lastTab == category?.key) prefs.getString("prefsKeyLastTabFor_$screen$showAll", null) else null

        fun fullyMatchesQuery(section: FormatSection): Boolean = section.displayName.equals(query, true)

        // A query equal to the category name, ignoring case, keeps every format; otherwise only
        // entries whose display name equals the query are kept.
        val formatsFullyMatchingQuery = if (category?.displayName?.equals(query, true) == true)
            allFormats
        else
            allFormats.asSequence().filter(::fullyMatchesQuery).toList()

        // Without an exact match, the formats are reduced by visibility instead of by the query.
        val filteredFormats = formatsFullyMatchingQuery.ifEmpty {
            when {
                // Categories listed in the CERT micro app's format ids use isVisibleToUser in
                // place of isVisible.
                category?.let { it.key in MicroApp.CERT.formatIds } == true -> ArrayList(allFormats.filter { it.isVisibleToUser })
                else -> {
                    val all = ArrayList(allFormats.filter { it.isVisible })
                    if (!isGuestUser) {
                        // Fall back when there is nothing or only px formats
                        if (all.isEmpty() || all.all { it.unit == "px" })
                            ArrayList(allFormats.filter { it.isVisibleToUser })
                        else
                            all
                    } else
                        all
                }
            }
        }

        // A query that names a format exactly, ignoring case, becomes the tab to open.
        if (query.isNotEmpty() && formatToOpen == null)
            formatToOpen = filteredFormats.find { it.displayName.equals(query, true) }?.key

        // If the target is not among the filtered formats, all formats are used so the requested
        // tab can still be opened.
        val filteredFormats2 = if (formatToOpen != null && filteredFormats.none {
                if (formatIdToOpen != null) it.id == formatIdToOpen else it.key == formatToOpen
            }) allFormats else filteredFormats

        var pageWithPrefOrArgFound = false
        // currentPage is set to tabFormats.size before the format is appended, which equals the
        // index of its tab; a match on the third format gives currentPage 2.
        filteredFormats2.forEach { format ->
            if (if (formatIdToOpen != null) format.id == formatIdToOpen else format.key == formatToOpen) {
                // The argument is removed so a later rebuild does not jump to this tab again.
                arguments?.remove("argFormatToOpen")
                currentPage = tabFormats.size
                pageWithPrefOrArgFound = true
            } else if (formatToOpen == null && format.key == restoredTab && !swipeEnabled && !pagesReady) {
                currentPage = tabFormats.size
                pageWithPrefOrArgFound = true
            }

            tabFormats += format

            // Company-only users outside showAll get the grid screen for non-default formats;
            // guests and formats with an id and a campaign get the templates screen; all others
            // the grid.
            val product = when {
                !isGuestUser && !showAll && isCompanyOnly && format.key !in Defaults.formatKeys!! -> Screen.GRID_TEMPLATES
                isGuestUser || (format.id != 0L && format.campaign != null) -> Screen.TEMPLATES
                else -> Screen.GRID_TEMPLATES
            }

            val name = format.displayName
            // Printables use the tab layout with a campaign line; custom formats get a test key
            // from their size, such as "100x50mm", others their format key.
            addPageWithIcon(product, name, pageLayoutWithFocusColor = if (category?.key == "PRINTABLE_FORMATS") R.layout.tab_format_with_campaign else R.layout.tab_format, testKey = create.formats.button.key(when {
                category?.key == "CUSTOM_FORMATS" -> "${format.width}x${format.height}${format.unit}"
                else -> format.key
            }))
        }

        // The "All" tab is added only without a query, with more than one tab, outside printables,
        // and for company-only users only in showAll mode.
        if (query.isEmpty() && tabFormats.size > 1 && (showAll || !isCompanyOnly) && category?.key != "PRINTABLE_FORMATS") {
            category?.let { category ->
                val format = DesignFormat().apply {
                    id = category.id
                    setStringId("${category.key}_ALL_FORMATS")
                    setName(getString(R.string.all))
                    campaign = id
                }

                // The tab is put in front, which shifts every index by one. That is why a
                // currentPage already pointing at a found tab is bumped below.
                tabFormats.add(0, format)

                // With a found tab at index 1, the inserted tab moves it to index 2, so
                // currentPage is raised to match.
                if (pageWithPrefOrArgFound)
                    currentPage++

                addPageWithIcon(Screen.TEMPLATES, format.displayName, pageLayoutWithFocusColor = R.layout.tab_format, testKey = create.formats.button.key(format.key))
            }
        }
    }

    /**
     * Logs a tab switch only when the position changes, naming custom formats by size and pages
     * without a format by their lowercased page name.
     */
    override fun onPageSelected(position: Int) {
        // Captured before super.onPageSelected so the comparisons below use the previous page.
        val oldPosition = currentPage
        val format = tabFormats.getOrNull(position)

        if (position != currentPage)
            AnalyticsLogger.log(
                "Switched format tab",
                mapOf(
                    "tab" to (format?.let {
                        if (it.custom)
                            "custom_${it.width}x${it.height}${it.unit}"
                        else
                            it.key
                    } ?: pages[position].name.toLowerUs())
                )
            )

        super.onPageSelected(position)

        if (oldPosition != position && format != null && isUserVisible)
            // The choice is remembered only for a real change while the pager is visible to the
            // user.
            prefs.save("prefsKeyLastTabFor_$screen$showAll", format.key)

        // Resume thumbnails of the neighbouring pager's edge tab
        pager?.let { pager ->
            if (position < oldPosition) {
                (pager.pageFragments[pager.currentPage - 1] as? Formats)?.let { previous ->
                    if (position == 0)
                        // Moving left onto tab 0 resumes the previous pager's last tab, which is
                        // next in that direction.
                        previous.tabFormats.getOrNull(previous.pages.lastIndex)?.let { picasso.resumeTag(it.key) }
                }
            } else {
                (pager.pageFragments[pager.currentPage + 1] as? Formats)?.let { next ->
                    if (position == pages.lastIndex)
                        // Moving right onto the last tab resumes the next pager's first tab.
                        next.tabFormats.getOrNull(0)?.let { picasso.resumeTag(it.key) }
                }
            }
        }
    }

    /**
     * index is the tab index, so tabFormats must already hold the entry for it; each page gets its
     * format as JSON along with the flow, mode and query.
     */
    override fun addPageFragment(index: Int, pageScreen: FragmentScreen, pageFragment: ScreenFragment) {
        pageFragment.withArgs(
            "argLayoutFormat" to tabFormats[index].toJsonString(),
            "argPickTemplateFlowType" to pickTemplateFlow,
            "argShowAll" to showAll,
            "search_query" to searchQuery
        )

        if (category?.key == "PRINTABLE_FORMATS")
            pageFragment.args.putBoolean("argInsidePrintablesCampaign", true)

        restrictedTemplate?.let { pageFragment.args.putJson("argRestrictedTemplate", it) }

        restrictions?.let { pageFragment.args.putString("argRestrictions", it.toString()) }

        // Editor context is forwarded only when a project was passed in, including the editor page
        // index copied from this fragment's own arguments.
        if (project != null) {
            pageFragment.args.putJson("argProject", project!!)
            pageFragment.editorState = editorState
            pageFragment.args.putInt("argEditorCurrentPage", args.getInt("argEditorCurrentPage"))
        }
    }

    override fun refresh() {
        // The cached group with the same key replaces category before the base refresh; if none is
        // found the old group stays.
        category?.let { category ->
            Cache.latestFormats.find { it.key == category.key }?.let {
                this.category = it
            }
        }

        super.refresh()
    }

    fun onEventMainThread(event: Event) {
        when (event.id) {
            "cmdAddCustomFormat" -> if (event.oldValue != true && category?.key == "CUSTOM_FORMATS") {
                if (toolbarActivity?.isFinishing == false) {
                    val formats = loadFormatGroups(true)
                    allFormats = CopyOnWriteArrayList(formats)

                    // Category formats and allFormats are set from the same freshly loaded list
                    // before reload rebuilds the tabs.
                    category?.formats = formats

                    reload(true)
                }
            }
        }
    }

    /**
     * A suggestion is submitted at once and always reported as handled.
     */
    override fun shouldSearch(suggestion: String): Boolean {
        onQueryTextSubmit(suggestion)
        return true
    }

    override val isSearchActive get() = true

    override fun buildSubmit(suggestion: Any?): Search.Submit = Search.Submit.SUGGESTION

    override fun closeSearch() {}

    override fun clearQuery() {}

    fun androidRequiresSelfDestroyOnEmptyQuery() = true

    val tabWidth: Int get() = -2

    override fun setHint(hint: String) {}

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    override fun onQueryTextChange(newText: String): Boolean = false

    override fun onQueryTextSubmit(query: String): Boolean {
        // The query is passed to the pages with true instead of filtering tabs here.
        submitToPages(query, true)
        return true
    }

    override fun searchResults(query: String): List<Any?>? = null

    override fun applyQuery(query: String) {}

    companion object {
        /**
         * Selected state first, then the empty set that matches any state; ColorStateList uses the
         * first matching set, so the order matters.
         */
        val stateSelectedStates = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
    }
}
