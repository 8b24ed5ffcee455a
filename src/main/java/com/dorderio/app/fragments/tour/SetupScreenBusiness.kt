/*
 * Drives the account-setup page where the user picks the business sector for their company, from a
 * list that can be searched by title or drilled into one sector at a time. The list source comes
 * from the cache getter, while updateHeader, applySearch and handleBackPressed replace the shown
 * items as the user drills in, searches or goes back. Drilled-into sectors are kept as a stack in
 * expandedMarketSectors, and the chosen aliases sit in selectedIndustries, which also decides each
 * row's layout. Selections are saved to the bundle, restored in loadData2 and sent as form fields
 * by goToNextPage.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.text.htmlEncode
import app.billing2.AnalyticsLogger
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.app.utilities.loadBusinessCategories
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.submitForm
import com.dorderio.app.utilities.userPrefsPrefix
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.putJson
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.trimmedText
import com.google.android.material.color.MaterialColors
import com.google.gson.reflect.TypeToken
import app.search.FragmentUtils
import helpers.fromHtml
import kotlinx.android.synthetic.main.fragment_setup_business.*
import org.jetbrains.anko.uiThread
import com.dorderio.core.util.Logger2
import app.model.Category as MarketSector
import app.setup.AccountSetupRecyclerFragment
import resources.dpToPxInt
import app.util.ThemeUtils.formatString
import ui.primaryIconColor
import ui.secondaryIconColor
import ui.themeColor
import com.dorderio.core.util.toHexColor

class SetupScreenBusiness : AccountSetupRecyclerFragment<MarketSector>() {
    /**
     * Both tints start at zero and are filled in by the first ViewHolder created, after which
     * every later holder reuses them.
     */
    private var selectedTint = 0
    private var unselectedTint = 0
    /**
     * Set in onCreate when a saved state exists, so the cache getter then skips preselecting from
     * the stored user details and the bundle's CATEGORIES list wins instead.
     */
    private var wasRestored = false
    private var userType: UserType? = null
    /**
     * At most one alias is held after any click, because onItemClick clears the list before adding
     * a newly chosen alias.
     */
    private var selectedIndustries: MutableList<String> = mutableListOf()
    /**
     * Stack of opened sectors: the last entry is the one whose subcategories are shown, and back
     * presses pop from the end.
     */
    private val expandedMarketSectors = ArrayList<MarketSector>()

    override val screen: Screen = Screen.SETUP_BUSINESS

    override fun isSearchMode() = true

    override val isSwipeRefreshEnabled get() = false

    fun hasFixedItemSize() = false

    /**
     * Besides giving the list source, the first read after the flat sector list is filled
     * preselects the user's stored company_industry aliases, keeping only those that match a known
     * sector alias.
     */
    override val cache: List<MarketSector>? get() {
        view?.let { activity?.hideKeyboard(it) }

        if (!wasRestored && Cache.marketSectorsFlat.isNotEmpty()) {
            wasRestored = true
            fun String.marketSector() = Cache.marketSectorsFlat.firstOrNull { it.alias == this }
            Cache.userDetails!!["company_industry"]?.let { industries ->
                industries.mapNotNullTo(selectedIndustries) { it.marketSector()?.alias }

                if (userType != UserType.CLIENTS) {
                    // Next is enabled through runDelayed with zero delay rather than directly, and
                    // only for user types other than CLIENTS, which loadData2 already enables
                    // unconditionally.
                    runDelayed(0L) {
                        setNextEnabled(selectedIndustries.isNotEmpty())
                    }
                }
            }
        }

        // A non-empty query matches titles case-insensitively across the flat list, so "food"
        // finds "Fast Food" at any depth; an empty query gives the top-level userFilterCache.
        val industries = etSearch.trimmedText().let { s ->
            if (s.isNotEmpty())
               Cache.marketSectorsFlat.filter { it.title?.contains(s, ignoreCase = true) == true }
            else
                Cache.userFilterCache
        }

        return industries
    }

    // The categories come from the bundled file, read off the main thread
    override fun fetchItems() {
        // The worker holds the fragment only through weakRef, so a page that was closed meanwhile
        // loads nothing and is not kept alive.
        doAsync {
            weakRef.get()?.activity?.let { loadBusinessCategories(it) }

            uiThread {
                // A page recreated meanwhile has no view any more; its new instance loads itself
                if (it.view == null) return@uiThread
                it.reloadItems()
                it.onRefreshFinished()
            }
        }
    }

    override fun setLoading(showLoader: Boolean) {
        super.setLoading(showLoader)
        setProgressVisible(if (showLoader) View.VISIBLE else View.GONE)
    }

    override fun handleBackPressed(): Boolean {
        // Returning true consumes the back press. With sectors A then B opened, one press shows
        // A's subcategories again, and a second press shows the top level or the search results.
        return if (expandedMarketSectors.isEmpty()) {
            super.handleBackPressed()
        }
        else {
            expandedMarketSectors.removeAt(expandedMarketSectors.lastIndex)

            // Once every level is closed, an active search query brings its results back instead
            // of the top-level sectors.
            if (expandedMarketSectors.isEmpty() && etSearch.trimmedText().isNotEmpty())
                applySearch(etSearch.trimmedText())
            else
                updateHeader()

            true
        }
    }

    /**
     * Shows the search bar at the top level and the sector name header while drilled in, then
     * drops MarketSector.OTHER from whatever list is shown.
     */
    override fun addItems(collection: Collection<MarketSector>?) {
        if (expandedMarketSectors.isEmpty()) {
            rlSearch?.visibility = View.VISIBLE
            rlExpandedCategory?.visibility = View.GONE
        }
        else {
            rlSearch?.visibility = View.GONE
            rlExpandedCategory?.visibility = View.VISIBLE
        }

        setItems(collection?.minus(MarketSector.OTHER))
    }

    fun updateHeader() {
        if (expandedMarketSectors.isEmpty()) {
            addItems(Cache.userFilterCache)
        }
        else {
            val exploreMarketSector = expandedMarketSectors.last()

            tvExpandedCategoryName?.text = exploreMarketSector.title
            addItems(exploreMarketSector.subcategories)
        }
    }

    override fun onItemClick(i: Int, v: View) {
        val industry = items[i]

        industry.alias?.let {
            // Clicking a selected row deselects it; clicking any other row makes it the only
            // selection.
            if (!selectedIndustries.remove(it)) {
                // Items for the aliases about to be dropped are collected before the clear, so
                // their rows can be redrawn with the unselected look.
                val pinned = selectedIndustries.mapNotNull { alias -> items.firstOrNull { item -> item.alias == alias } }

                selectedIndustries.clear()
                selectedIndustries.add(it)

                // A changed selection changes each row's view type, so a full rebind is done only
                // when a previously chosen item is in the current list.
                if (pinned.isNotEmpty()) {
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }

            scrollToDataItem(i)

            // Deselecting the only chosen sector leaves the list empty and so disables Next.
            setNextEnabled(selectedIndustries.isNotEmpty())
        }
    }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        // Padding is applied before the null check, so the list is padded even when
        // onActivityCreated is about to leave the page.
        val padding = 16.dpToPxInt
        recyclerView.setPadding(padding, 0, padding, padding)

        if (userType == null)
            return

        tvDescription.text = userType
            ?.let {
                val resId = when (it) {
                    UserType.NONPROFIT -> R.string.our_main_area_of_expertise_is
                    else -> R.string.our_main_business_is
                }

                // The string is built as HTML so that the colored title from buildColoredTitle
                // keeps its styling once fromHtml parses it.
                formatString(R.string.i_want_to_create_content_for_s, it.buildColoredTitle(requireActivity())) + "\n" + resources.getString(resId)
            }
            ?.fromHtml()

        savedInstanceState?.let {
            if (it.containsKey("CATEGORIES"))
                // The saved list replaces the in-memory one, and a missing or unreadable entry
                // keeps the current list.
                selectedIndustries = it.getFromBundle("CATEGORIES", StringListTypeToken()) ?: selectedIndustries
        }

        // CLIENTS may continue without choosing a sector; any other type needs at least one.
        setNextEnabled(userType == UserType.CLIENTS || selectedIndustries.isNotEmpty())

        run {
            etSearch.onTextChanged { s, _, _, _ ->
                applySearch(s.toString())
            }

            etSearch.clearFocusOnImeAction(null)
        }

        bBack.setOnClickListener { goBack() }
    }

    fun applySearch(query: String) {
        // An empty query restores the expanded sector's children, or the top-level sectors if none
        // is open.
        if (query.isEmpty()) {
            updateHeader()
        } else if (isNotSchedule()) {
            // Typing a query leaves any drill-down, so results are always searched across every
            // sector.
            expandedMarketSectors.clear()
            addItems(Cache.marketSectorsFlat.filter {
                it.title?.contains(query, ignoreCase = true) ?: false
            })
        }
    }

    override fun getLayoutId() = R.layout.fragment_setup_business

    override fun getElevationView(): View? = llTopHalf

    /**
     * View type 1 marks a selected row and 0 an unselected one, and getLayoutRes maps them to the
     * two item layouts.
     */
    override fun getItemViewType(i: Int): Int = if (items[i].alias != null && selectedIndustries.contains(items[i].alias)) 1 else 0

    override fun getLayoutRes(viewType: Int): Int = if (viewType == 1) R.layout.item_business_category_selected else R.layout.item_business_category_unselected

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<MarketSector> = ViewHolder(v)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a stored user type this page cannot build its description, so the error is
        // logged and shown, then the user is sent back in the tour or to the user type screen.
        if (userType == null) {
            IllegalStateException(userPrefsPrefix + "prefsKeyDetails").let {
                Logger2.logException(it)
                activity?.showContactErrorDialog(exception = it)
            }

            if (FragmentUtils.isInTourFlow(this) && parentFragmentManager.backStackEntryCount > 0)
                goBack()
            else
                openScreen(Screen.SETUP_USER_TYPE, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasRestored = savedInstanceState != null

        Cache.userDetails?.get("dorderio_general_use")?.firstOrNull()?.let { value ->
            // The first stored value is upper-cased to match the enum constant name; userType
            // stays null if no constant matches.
            userType = UserType.fromStored(value)
        }
    }

    /**
     * The selection is written as JSON under CATEGORIES, which loadData2 reads back with
     * StringListTypeToken.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putJson("CATEGORIES", selectedIndustries, object : TypeToken<MutableList<String>>() {})
    }

    override fun goToNextPage() {
        // Each chosen alias goes as its own company_industry field. A failure hides the progress
        // bar and returns true, while a success logs every alias and moves on to the employees
        // screen.
        if (isNotSchedule()) {
            setProgressVisible(View.VISIBLE)

            activity?.submitForm(
                *selectedIndustries.map { "company_industry" to it }.toTypedArray(),
                onFailure = { _ ->
                    setProgressVisible(View.GONE)
                    true
                },
                onOnlySuccess = {
                    for (alias in selectedIndustries)
                        AnalyticsLogger.log("company_industry", "value" to alias)

                    openScreen(Screen.SETUP_EMPLOYEES, false)
                }
            )
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerHolder(itemView, 0) {
        private val nameView = itemView.findViewById<TextView>(R.id.tvName)
        private val checkable = nameView as? Checkable?
        private val expandButton = itemView.findViewById<View>(R.id.bExpand)

        init {
            // Zero means not yet computed. The icon colors are layered over the window background
            // at full alpha fraction, so the tints stay the same for every row.
            if (selectedTint == 0 || unselectedTint == 0) {
                val windowBackground = itemView.context.themeColor(android.R.attr.windowBackground, -1)

                selectedTint = MaterialColors.layer(
                    windowBackground,
                    itemView.context.primaryIconColor,
                    1f
                )

                unselectedTint = MaterialColors.layer(
                    windowBackground,
                    itemView.context.secondaryIconColor,
                    1f
                )
            }

            // Opening a sector pushes it on the stack and shows its subcategories in place of the
            // current list.
            setOnItemClickListener(expandButton) { i ->
                expandedMarketSectors += items[i]
                updateHeader()
            }
        }

        override fun bind(dataIndex: Int, industry: MarketSector) {
            val selected = industry.alias in selectedIndustries
            checkable?.isChecked = selected

            // While drilled in, the parent is already in the header, so only the title is shown.
            // In search results, the sector's path from userFilterCache is shown above its title,
            // tinted by selection state.
            nameView.text = if (expandedMarketSectors.isNotEmpty()) {
                industry.title
            }
            else {
                etSearch?.trimmedText()?.takeIf { it.isNotEmpty() }?.let { // Showing search results
                    val pathText = industry.buildPath(Cache.userFilterCache)
                    // Both texts are HTML-encoded before the markup is wrapped around them, so
                    // characters in titles cannot break the font tag.
                    val s = if (pathText != null && pathText.isNotEmpty()) {
                        "<font color='${(if (selected) selectedTint else unselectedTint).toHexColor}'>${pathText.htmlEncode()}</font><br/>${industry.title?.htmlEncode()}"
                    } else {
                        industry.title
                    }
                    s?.fromHtml()
                } ?: industry.title
            }
            // The expand button is shown only for sectors that have subcategories.
            expandButton.visibility = if (industry.subcategories.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * A named subclass keeps the list's generic element type at runtime, which Gson's TypeToken
     * needs in order to read the bundle's JSON back as strings.
     */
    class StringListTypeToken : TypeToken<MutableList<String>>()
}
