/*
 * Pager is a contract for a ViewPager with an optional TabLayout: implementers supply the state
 * (page lists, current page, flags) and loadPages, while the default methods drive setup and
 * selection. initialize configures the pager, adapter and tab colors, then runs
 * applyTabElevationAndReload either at once or, for dynamic pagers, from onResume once the pager
 * is laid out. reload clears pages, tabDescriptions, tabIcons, tabLayoutIds, tabTitles and
 * pageFragments, lets loadPages refill them through addPage, updates the adapter and then the
 * tabs. Those five lists are parallel and must stay index-aligned, which addPage keeps by writing
 * to all of them at the same index.
 */
package com.dorderio.core.base

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.Screen
import com.dorderio.app.fragments.FragmentViewListener
import com.dorderio.app.fragments.tour.SwitchClickListener
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.dorderio.core.util.isSameColor
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.capitalizeLocalized
import com.dorderio.core.view.LimitedViewPager
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.util.logError
import com.dorderio.core.util.withAlpha
import app.search.isAlive
import fragments.isDisplayed
import fragments.parentToolbarActivity
import helpers.isReady
import com.dorderio.certificates.R
import app.util.FragmentScreen
import util.accentForegroundColor
import util.compatDrawable
import app.util.ThemeUtils
import util.getConfiguration
import app.util.ThemeUtils.getDimensionPixels
import resources.getString
import app.util.ThemeUtils.getString
import ui.getToolbarElevation
import util.getViewAccentForegroundColor
import util.getViewPrimaryColor
import ui.isRtl
import util.primaryColor
import kotlin.math.max
import kotlin.math.min

/**
 * initialize registers the pager as its own page change listener; only onPageSelected has a
 * default body here.
 */
interface Pager : ViewPager.OnPageChangeListener
{
    // Applied with PorterDuff SRC_IN to non-selected tab icons, and selectedTabColor to the
    // selected one, in setupIconsAndInflateCustomLayouts and onPageSelected.
    val unselectedTabColor: Int

    val selectedTabColor: Int

    // initialize calls this only when hasTabLayout is false, passing whether tabLayout already has
    // a positive elevation.
    fun setTabsElevated(elevated: Boolean)

    // region Composition

    /**
     * The fragment or pager fragment managing this pager.
     */
    val fragment: Fragment?

    val toolbarActivity: ToolbarActivity?

    /**
     * The current tab index.
     */
    var currentPage: Int

    // reload uses it when resetSelection is set; initialize falls back to this property, not its
    // own parameter, when the restored index is negative.
    val defaultPage: Int

    /**
     * The pager itself
     */
    val viewPager: ViewPager

    // Every tab step is null-guarded, so a pager without tabs runs the same paths.
    val tabLayout: TabLayout?

    /**
     * Whether the tabs use [TabLayout.MODE_FIXED] rather than [TabLayout.MODE_SCROLLABLE].
     */
    val isTabModeFixed: Boolean get() = !isTabModeScrollable

    // With the default false the tabs are fixed and the delayed scroll-position fix only runs for
    // RTL layouts.
    val isTabModeScrollable: Boolean get() = false

    /**
     * Set while [reload] updates the pages and the adapter.
     */
    fun setUpdating(updating: Boolean)


    // region Fragments

    val pagerAdapter: PagerAdapter

    // Called by initialize when the pager has no adapter yet and by reload when resetAdapters is
    // set.
    fun createAdapter(): ScreenPagerAdapter

    // Copied into the ViewPager by initialize.
    val offscreenPageLimit: Int

    // initialize calls it with the restored or default index, only when that index is not
    // negative.
    fun scrollToPage(page: Int)

    /** Called with each page fragment the adapter creates, before it is added. */
    fun addPageFragment(position: Int, page: FragmentScreen, pageFragment: ScreenFragment) {}

    // endregion


    // region Tabs

    val hasTabLayout: Boolean

    /**
     * Tab titles, in page order.
     */
    val tabDescriptions: ArrayList<String>

    // Drawable ids in page order; 0 means the tab has no icon.
    val tabIcons: ArrayList<Int>

    /**
     * Custom tab layouts, in page order. A [TextView] with id [android.R.id.text1] in such a layout gets the tab text
     * colors and provides the tab text.
     */
    val tabLayoutIds: ArrayList<Int>

    /**
     * Content descriptions of the tabs, in page order.
     */
    val tabTitles: ArrayList<String?>

    // setupIconsAndCustomLayouts assigns it to the tab layout height; a height of 1 also hides the
    // indicator.
    val tabHeight: Int

    /**
     * Whether the pages depend on the layout, in which case the tabs are set up once the pager is laid out.
     */
    val isDynamic: Boolean

    // Picks Tab.setCustomView plus inflateTab over AsyncLayoutInflater, and a synchronous pager
    // never resets its selection in applyTabElevationAndReload.
    val isSynchronousInflation: Boolean

    // Override to postpone or adjust a synchronously inflated tab view; the callback must still
    // run, since it lowers the pending-inflation count that makes the hidden tabs fade in.
    fun inflateTab(position: Int, view: View, tabView: View, callback: Pager.(View) -> Unit)
    {
        callback(view)
    }

    /**
     * Clears and reloads the pages, keeping or resetting the selection.
     */
    @CallSuper
    fun reload(resetAdapters: Boolean = false, resetSelection: Boolean = true)
    {
        // The updating flag brackets the whole reload and is cleared even when the fragment is no
        // longer alive.
        setUpdating(true)

        // Everything is emptied first because addPage appends, so loadPages must refill from
        // scratch.
        pageFragments.clear()
        pages.clear()
        tabDescriptions.clear()
        tabIcons.clear()
        tabLayoutIds.clear()
        tabTitles.clear()

        // Proceeds when there is no fragment or it is alive; only a fragment known to be dead
        // skips loading.
        if (fragment?.isAlive != false) {
            // Setting the default both before and after loadPages means loadPages sees it, and any
            // change it makes to currentPage is replaced by defaultPage as read after loading.
            if (resetSelection)
                currentPage = defaultPage

            loadPages()

            if (resetSelection)
                currentPage = defaultPage

            // Example: count 3 and currentPage 5 give 0 when resetting the selection, otherwise 2;
            // with count 0 it is always 0.
            if (currentPage >= count)
                currentPage = if (resetSelection || count == 0)
                    0
                else
                    count - 1

            // Kept in a local so setCurrentItem uses the value clamped here even if currentPage
            // changes during the adapter update.
            val select = currentPage

            // A new adapter rebuilds the pages; otherwise the existing adapter is only told its
            // data changed.
            if (resetAdapters)
                viewPager.adapter = createAdapter()
            else
                pagerAdapter.notifyDataSetChanged()

            setupIconsAndInflateCustomLayouts()

            // The same clamp again, because count is read anew after the adapter update.
            viewPager.setCurrentItem(if (select < count) select else if (resetSelection || count == 0) 0 else count - 1, false)

            onPagesUpdated()
        }

        setUpdating(false)
    }

    fun onPagesUpdated()
    fun onTabsUpdated()

    // endregion


    // region State restoration

    fun setRestored(restored: Boolean)

    /**
     * Sets up the view pager and the tabs, restoring the selected page from [savedInstanceState] if there is one.
     */
    fun initialize(savedInstanceState: Bundle?, defaultPage: Int)
    {
        // savedInstanceState "selected_page" with no key stored reads as 0 through Bundle.getInt.
        setRestored(savedInstanceState != null)

        viewPager.apply {
            offscreenPageLimit = this@Pager.offscreenPageLimit
            addOnPageChangeListener(this@Pager)

            // Right-to-left layouts mirror the pager by rotating it 180 degrees about the Y axis.
            if (isRtl)
                rotationY = 180f
        }

        if (viewPager.adapter == null)
            viewPager.adapter = createAdapter()

        // A negative restored value falls back to the pager's defaultPage property, and no scroll
        // is made in that case.
        currentPage = if (savedInstanceState != null)
            savedInstanceState.getInt("selected_page")
        else
            defaultPage
        if (currentPage < 0)
            currentPage = this@Pager.defaultPage
        else
            scrollToPage(currentPage)

        if (!hasTabLayout)
            setTabsElevated((tabLayout?.elevation ?: 0f) > 0f)

        // Tab colors are retinted only when the view's primary color differs from the context's
        // theme primary color.
        val accent = viewPager.context.primaryColor
        val viewAccent = viewPager.getViewPrimaryColor()
        if (viewAccent != accent) {
            tabLayout?.apply {
                val fgAccent = context.accentForegroundColor
                val viewFgAccent = getViewAccentForegroundColor()
                // The theme's selected-tab text color, used to decide which color it was derived
                // from.
                val defaultFg = tabTextColors?.getColorForState(intArrayOf(android.R.attr.state_selected), 0)
                if (accent.isSameColor(defaultFg))
                    // shr 24 and 0xff extracts the alpha byte of an ARGB color, for example 0x80
                    // (128) from 0x80FF0000, so the new selected color keeps the original
                    // transparency.
                    setTabTextColors(tabTextColors!!.defaultColor, viewAccent.withAlpha(defaultFg!! shr 24 and 0xff))
                else if (viewFgAccent != fgAccent && fgAccent.isSameColor(defaultFg))
                    setTabTextColors(tabTextColors!!.defaultColor, viewFgAccent.withAlpha(defaultFg!! shr 24 and 0xff))

                setSelectedTabIndicatorColor(viewAccent)
            }
        }

        // A dynamic pager that is not laid out yet defers this step to onResume.
        if (!isDynamic || isLaidOut)
            applyTabElevationAndReload()
    }

    fun applyTabElevationAndReload()
    {
        var posToSelect = currentPage
        // Pages are loaded here only when none exist; otherwise the existing pages are reused and
        // onPagesUpdated is called below, since reload would already have called it.
        val init = count == 0
        // Only a dynamic pager with asynchronous inflation resets its selection, and then the
        // position to select becomes the reset currentPage.
        val resetSelection = !isSynchronousInflation && isDynamic

        if (init)
            reload(resetAdapters = false, resetSelection = resetSelection)

        if (resetSelection)
            posToSelect = currentPage
        if (currentPage >= count)
            currentPage = max(0, count - 1)

        // setupWithViewPager recreates the tabs from the adapter, so icons and custom layouts must
        // be applied after it.
        tabLayout?.setupWithViewPager(viewPager)

        // On a LimitedViewPager every tab's click handling is replaced by a SwitchClickListener.
        if (tabLayout != null && viewPager is LimitedViewPager)
            (0 until tabLayout!!.tabCount).forEach { position ->
                tabLayout?.getTabAt(position)?.view?.setOnClickListener(SwitchClickListener(this, 8))
            }


        setupIconsAndInflateCustomLayouts()

        if (!init)
            onPagesUpdated()

        if (count > 0) {
            // Example: posToSelect 4 with 3 pages selects 2.
            onPageSelected(min(posToSelect, max(0, count - 1)))

            // After 100 ms the tab strip is scrolled to the selection when tabs scroll and the
            // selection lies in the upper half of pageLimit (with pageLimit 10, from index 5), or
            // in RTL.
            if ((!isTabModeFixed && posToSelect >= pageLimit / 2) || isRtl)
                runDelayed(100L) { tabLayout?.setScrollPosition(currentPage, 0f, false) }
        }

        onTabsUpdated()
    }

    /**
     * Applies the tab content descriptions and icons and inflates the custom tab layouts. The tabs stay invisible
     * while custom layouts are still being inflated.
     */
    fun setupIconsAndInflateCustomLayouts() {
        tabLayout?.apply {
            if (tabCount > 0) {
                // Captured before custom views are added so inflated text1 views get the
                // TabLayout's own text colors.
                val tabTextColors = this.tabTextColors

                tabTitles.forEachIndexed { i, description -> getTabAt(i)?.contentDescription = description }
                tabIcons.forEachIndexed { i, icon ->
                    if (icon != 0) getTabAt(i)?.let { tab ->
                        tab.icon = compatDrawable(icon, fragment?.activity ?: toolbarActivity)?.apply {
                            // Icons are tinted by whether their index equals currentPage.
                            setColorFilter((if (i == currentPage) selectedTabColor else unselectedTabColor), PorterDuff.Mode.SRC_IN)
                        }
                    }
                }

                // Counts custom layouts still inflating; each callback lowers it and the one
                // reaching zero fades the tabs in. It is raised before inflation starts so a
                // callback cannot lower it below zero.
                var pendingInflation = 0
                val lock = Any()

                if (fragment?.isAlive != false) {
                    tabLayoutIds.forEachIndexed { i, tabLayoutId ->
                        if (tabLayoutId != 0) try {
                            synchronized(lock) {
                                pendingInflation++
                            }
                            val tab = getTabAt(i)
                            val callback: Pager.(View) -> Unit = {
                                val textView = it.findViewById<View>(android.R.id.text1) as? TextView
                                textView?.setTextColor(tabTextColors)
                                if (tab?.customView == null) {
                                    if (tab != null) try {
                                        tab.contentDescription = tabTitles.getOrNull(i)
                                    } catch (t: Throwable) {
                                        logError(t, 6)
                                    }
                                    if (textView != null && tab != null) {
                                        try {
                                            // The tab text is taken from the layout's text1 view.
                                            tab.text = textView.text
                                        } catch (t: Throwable) {
                                            logError(t, 6)
                                        }
                                    }
                                    tab?.customView = it
                                }
                                synchronized(lock) {
                                    pendingInflation--
                                }

                                if (pendingInflation == 0)
                                    tabLayout?.fadeIn(onStart = {
                                        if ((!isTabModeFixed && currentPage >= pageLimit / 2) || isRtl)
                                            tabLayout?.setScrollPosition(currentPage, 0f, false)
                                    })
                            }

                            // Synchronous inflation goes through inflateTab with the tab's parent
                            // view; otherwise the layout is inflated off the main thread into the
                            // tab view.
                            if (isSynchronousInflation)
                                tab?.setCustomView(tabLayoutId)?.customView?.let { customView ->
                                    (customView.parent as? ViewGroup)?.let { parent -> inflateTab(i, customView, parent, callback) }
                                }
                            else
                                (tab?.view as? ViewGroup)?.let { p ->
                                    AsyncLayoutInflater(p.context).inflate(tabLayoutId, p, FragmentViewListener(this@Pager, i, callback))
                                }
                        } catch (t: Throwable) {
                            logError(t, 6)
                        }
                    }
                }

                // The tab layout stays invisible until the last pending inflation fades it in.
                if (pendingInflation > 0)
                    visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Applies the tab mode and the tab height.
     */
    fun setupIconsAndCustomLayouts() {
        // Applies the tab mode and height only; icons and custom layouts are handled by
        // setupIconsAndInflateCustomLayouts.
        tabLayout?.tabMode = if (isTabModeFixed) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        tabLayout?.layoutParams?.height = tabHeight

        // A height of exactly 1 also hides the selected-tab indicator.
        if (tabLayout?.layoutParams != null && tabLayout?.layoutParams!!.height == 1)
            tabLayout?.setSelectedTabIndicatorHeight(0)
    }

    // Example: a tablet in landscape gives 7, a phone with smallestScreenWidthDp 240 gives 4, a
    // large tablet in portrait 6.
    fun getColumnCount() = when {
        ThemeUtils.getBoolean(R.bool.is_large_tablet) -> {
            when ((fragment?.parentToolbarActivity ?: toolbarActivity)?.isLandscape) {
                true -> 9
                else -> 6
            }
        }
        ThemeUtils.getBoolean(R.bool.is_tablet) -> {
            when ((fragment?.parentToolbarActivity ?: toolbarActivity)?.isLandscape) {
                true -> 7
                else -> 5
            }
        }
        else -> if (getConfiguration().smallestScreenWidthDp <= 240) 4 else 5
    }

    // The base tab height grows by half when any tab has both an icon and a title, or a custom
    // layout; example 48 px becomes 72 px, with integer division rounding down odd values.
    fun getTabHeightForContent(): Int {
        var tabSize = getDimensionPixels(R.dimen.tab_layout_height)

        for (i in 0 until tabIcons.size) {
            // Indexes tabDescriptions by the tabIcons position, relying on the lists being
            // aligned.
            if ((tabIcons[i] > 0 && tabDescriptions[i].isNotEmpty()) || (i < tabLayoutIds.size && tabLayoutIds[i] > 0)) {
                tabSize = (3 * tabSize / 2)
                break
            }
        }

        return tabSize
    }

    // endregion


    // region Pages

    val isLaidOut: Boolean

    val pages: ArrayList<Screen>

    /**
     * The page fragments indexed by position in the pager.
     */
    val pageFragments: SparseArray<ScreenFragment>

    val pageLimit: Int

    // For a static pager with no pages loaded yet, the pages are loaded only to count them and
    // then discarded. pageFragments is left untouched.
    fun hasRoomForPages(): Boolean {
        // Returns whether the page count is below pageLimit.
        var pageCount = count
        if (pageCount == 0 && fragment != null && !isDynamic) {
            // Load the pages once only to count them, then discard them again
            loadPages()
            pageCount = count
            pages.clear()
            tabDescriptions.clear()
            tabIcons.clear()
            tabLayoutIds.clear()
            tabTitles.clear()
        }
        return pageCount < pageLimit
    }

    val count: Int

    // Returns -1 when the page is absent, which setPage ignores.
    fun indexOfPage(page: FragmentScreen) = pages.indexOf(page)

    /**
     * Adds the pages of this pager, for example through [addPage].
     */
    fun loadPages()

    // endregion


    // region Events

    override fun onPageSelected(position: Int)
    {
        // Moves the selected icon tint from the old tab to the new one; re-selecting the current
        // page changes nothing.
        if (position != currentPage) {
            tabLayout?.getTabAt(currentPage)?.icon?.setColorFilter(unselectedTabColor, PorterDuff.Mode.SRC_IN)
            tabLayout?.getTabAt(position)?.icon?.setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_IN)
            currentPage = position
        }
    }

    fun onResume()
    {
        // Waits for the pager's layout, then applies the tabs after 10 ms.
        if (isDynamic && !isLaidOut)
            viewPager.onLaidOut(fragment) {
                runDelayed(10L) { applyTabElevationAndReload() }
            }
    }

    // Refreshes only page fragments that exist, are ready and are displayed; positions without a
    // fragment read as null and are skipped.
    fun refresh() {
        var pages: List<ScreenFragment?> = listOf()
        for (i in 0 until count)
            pages += pageFragments[i]


        pages.filter { it != null && it.isReady() && it.isDisplayed }
            .forEach { it?.refresh() }
    }

    fun selectPage(page: Int)
    {
        // Without pages the index is only stored for the next load; otherwise the switch is posted
        // and dropped if the fragment has died meanwhile.
        if (count == 0)
            currentPage = page
        else
            runDelayed(0L) {
                if (fragment?.isAlive != false)
                    viewPager.setCurrentItem(page)
            }
    }

    fun setPage(page: FragmentScreen) {
        indexOfPage(page).let { index ->
            if (index > -1 && index != currentPage) selectPage(index)
        }
    }

    // Returns whether this pager owns its tab layout and so applied the elevation.
    fun applyTabElevation(elevated: Boolean): Boolean {
        return if (hasTabLayout) {
            tabLayout?.setElevation(if (elevated) getToolbarElevation() else 0f)
            true
        } else {
            false
        }
    }

    /**
     * Elevates the tabs while the page below them is scrolled; false when this pager has no tab
     * layout of its own, so the caller can try the parent pager.
     */
    fun setSwipeEnabled(enabled: Boolean): Boolean = applyTabElevation(enabled)

    // An index below 0 appends; any other index inserts into all five lists at that position so
    // they stay aligned. Titles are capitalized before storing.
    fun addPage(page: Screen, title: String = "", @DrawableRes tabIconId: Int = 0,
                @LayoutRes tabLayoutId: Int = 0, tabDescription: String? = null, index: Int = -1) {
        if (index < 0) pages.add(page) else pages.add(index, page)
        val caption = title.capitalizeLocalized()
        if (index < 0) tabDescriptions.add(caption) else tabDescriptions.add(index, caption)
        if (index < 0) tabIcons.add(tabIconId) else tabIcons.add(index, tabIconId)
        if (index < 0) tabLayoutIds.add(tabLayoutId) else tabLayoutIds.add(index, tabLayoutId)
        if (index < 0) tabTitles.add(tabDescription) else tabTitles.add(index, tabDescription)
    }

    fun addPageWithTitleRes(page: Screen, @StringRes tabCaption: Int, @DrawableRes tabIconId: Int = 0,
                            @LayoutRes tabLayoutId: Int = 0, tabDescription: String? = null, index: Int = -1) {
        // A tabCaption of 0 gives an empty title.
        addPage(page, if (tabCaption != 0) getString(tabCaption) else "", tabIconId, tabLayoutId, tabDescription, index)
    }

    /**
     * Adds a tab titled [title], whose content description is the [testKey] UI tests find it by, optionally drawn
     * with a custom tab layout.
     */
    fun addPageWithIcon(page: Screen, @StringRes title: Int, testKey: String? = null,
                        @LayoutRes pageLayoutWithFocusColor: Int = 0, index: Int = -1) =
        addPageWithTitleRes(page, title, 0, pageLayoutWithFocusColor, testKey, index)

    fun addPageWithIcon(page: Screen, title: String, testKey: String? = null,
                        @LayoutRes pageLayoutWithFocusColor: Int = 0, index: Int = -1) =
        addPage(page, title, 0, pageLayoutWithFocusColor, testKey, index)

    /** Adds a tab with an optional title and icon; [position] -1 appends it. */
    fun addPageWithDefaults(pageScreen: Screen, title: String = "", testKey: String? = null,
                            @DrawableRes menuDrawableId: Int = 0, position: Int = -1) =
        addPage(pageScreen, title, menuDrawableId, 0, testKey, position)

    // Returns false at the last page; the change itself is applied through selectPage, so on a
    // loaded pager it happens later.
    fun nextPage(): Boolean {
        return if (currentPage < (count-1)) {
            selectPage(currentPage+1)
            true
        } else {
            false
        }
    }

    // Returns false at the first page; otherwise selects the previous one through selectPage.
    fun previousPage(): Boolean {
        return if (currentPage > 0) {
            selectPage(currentPage-1)
            true
        } else {
            false
        }
    }
}
