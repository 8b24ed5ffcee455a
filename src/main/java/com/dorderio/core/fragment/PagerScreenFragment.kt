/*
 * Hosts a ViewPager of child screen fragments as a full screen, adapting Pager to ScreenFragment's
 * lifecycle. Data loading runs loadData, then loadData2, then onCreateView, which calls initialize
 * with the optional "first_page" argument; subclasses extend loadData2. Views come from
 * findViewCached, whose map onDestroyView clears. While the fragment is inactive, page requests
 * are held and replayed in onResume, but only if the layout really contains the pager. Back
 * presses, scroll notifications, app bar offsets and visibility changes are passed on to the page
 * fragments.
 */
package com.dorderio.core.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ImportPdf
import app.resource.ColorIds
import app.resource.LayoutIds
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.util.onLaidOut
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

abstract class PagerScreenFragment : ScreenFragment(), Pager {
    open fun hasTabs(): Boolean = false

    override val hasTabLayout: Boolean get() = hasTabs()

    /**
     * Both tabbed layouts contain the tab row. Which one is used depends on isTabModeScrollable.
     */
    override fun getLayoutId() =
        if (!hasTabs())
            /**
             * Picks the layout from two flags: with hasTabs true and isTabModeScrollable false,
             * the fixed tab layout is used; with hasTabs false, the plain pager layout is used
             * whatever the tab mode.
             */
            LayoutIds.fragment_pager
        else
            if (!isTabModeScrollable)
                LayoutIds.fragment_tab_pager_fixed
            else
                LayoutIds.fragment_tab_pager

    var tabsEnabled = false

    private var pendingPage: FragmentScreen? = null

    /**
     * The page limit follows the column count.
     */
    override val pageLimit: Int get() = getColumnCount()
    final override var currentPage: Int = 0
    override val defaultPage: Int get() = 0
    open val swipeEnabled = false
    /**
     * Written only through onUserHiddenChanged, which setUpdating also calls.
     */
    protected var userHidden = false
        private set
    var pagesReady = false

    /** Whether pages have been loaded once (a load that gave no pages does not count). */
    protected val initialized: Boolean get() = pagesReady
    protected var restored = false
        private set

    /**
     * Keyed by view id and limited to the current view hierarchy; clearCache empties it when the
     * view is destroyed.
     */
    private var viewCache = mutableMapOf<Int, View>()

    // Looks views up in the fragment's view, caching only the ones found
    open fun findViewCached(id: Int): View? {
        viewCache[id]?.let { return it }
        // A missing view is not cached, so a later lookup tries again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    final override val pageFragments = SparseArray<ScreenFragment>()
    final override val pages = arrayListOf<Screen>()
    final override val tabDescriptions = arrayListOf<String>()
    final override val tabIcons = arrayListOf<Int>()
    final override val tabLayoutIds = arrayListOf<Int>()
    final override val tabTitles = arrayListOf<String?>()
    /**
     * -1 means no index is waiting.
     */
    private var pendingIndex = -1
    final override val count get() = pages.size
    /**
     * The non-null cast throws when the pager is absent; onResume checks isLaidOutWithPager before
     * touching it.
     */
    final override val viewPager: ViewPager get() = findViewCached(ViewIds.vp) as ViewPager
    final override val tabLayout: TabLayout? get() = findViewCached(ViewIds.tl) as TabLayout?
    final override val pagerAdapter: PagerAdapter get() = viewPager.adapter!!
    final override val fragment: Fragment get() = this
    final override val toolbarActivity: ToolbarActivity? get() = FragmentUtils.getToolbarActivity(this)
    override val tabHeight: Int get() = getTabHeightForContent()
    override val isDynamic: Boolean get() = false
    override val isSynchronousInflation: Boolean get() = false
    // Laid out with its pages built, so a dynamic pager laid out before it resumes still builds them
    override val isLaidOut: Boolean get() = initialized && view?.isLaidOut == true

    // Tab selections made while reload rebuilds the tabs are not the user's (Create's action tabs skip them)
    override fun setUpdating(updating: Boolean) = onUserHiddenChanged(updating)

    override fun setRestored(restored: Boolean) {
        this.restored = restored
    }

    override fun setTabsElevated(elevated: Boolean) {
        tabLayout?.elevation = if (elevated) ThemeUtils.shadowElevation() else 0f
    }

    override fun scrollToPage(page: Int) {
        viewPager.setCurrentItem(page, false)
    }

    override fun onPagesUpdated() {
        // A load that gives zero pages leaves pagesReady false, so initialized and isLaidOut stay
        // false until a later load gives at least one page.
        if (count > 0) pagesReady = true
    }

    override fun onTabsUpdated() {}

    fun initPager(savedInstanceState: Bundle?) {
        // With no arguments or no "first_page" key, -1 is passed to initialize.
        initialize(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)
    }

    override fun loadData(savedInstanceState: Bundle?) = loadData2(savedInstanceState)

    /** Sets the pager up; subclasses add to it. */
    open fun loadData2(savedInstanceState: Bundle?) = onCreateView(savedInstanceState)

    /**
     * This is the Bundle-only overload reached from loadData2, not the framework's view-creation
     * callback.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)
    }

    override fun isPageable() = true

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setupIconsAndCustomLayouts()
    }

    final override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // After its own handling, every page fragment held in the SparseArray receives the same
        // app bar offset, walked by index through valueAt.
        for (idx in 0 until pageFragments.size()) {
            pageFragments.valueAt(idx).onOffsetChanged(appBarLayout, verticalOffset)
        }
    }

    override fun onResume() {
        super<ScreenFragment>.onResume()

        // Pager's resume logic is skipped when a fallback layout replaced the pager.
        if (isLaidOutWithPager())
            super<Pager>.onResume()

        // Replays a request made while inactive. For example, selectPage(1) while inactive stores
        // 1; here, once the pager is laid out, it jumps to item 1 without animation and the index
        // goes back to -1. A waiting page is handled only when no index is waiting.
        if (isLaidOutWithPager() && (pendingIndex > -1 || pendingPage != null)) {
            viewPager.onLaidOut(this) {
                if (pendingIndex > -1) {
                    it.setCurrentItem(pendingIndex, false)
                    pendingIndex = -1
                } else {
                    pendingPage!!.let { page ->
                        setPage(page)
                    }
                    pendingPage = null
                }
            }
        }
    }

    /** Whether the layout holds the pager (not the fallback layout of a failed inflation). */
    private fun isLaidOutWithPager() = findViewCached(ViewIds.vp) is ViewPager

    /**
     * Routes refresh to Pager's implementation rather than ScreenFragment's.
     */
    override fun refresh() = super<Pager>.refresh()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under "selected_page" so that a restore can reopen the same page.
        outState.putInt("selected_page", currentPage)
    }

    final override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * When active, Pager's default selection runs; otherwise the index is held, and each new call
     * replaces the one before.
     */
    final override fun selectPage(page: Int) = if (FragmentUtils.isActive(this)) {
        super<Pager>.selectPage(page)
    } else {
        pendingIndex = page
    }

    /**
     * Same deferral as selectPage, but for a screen; only the latest page is kept.
     */
    final override fun setPage(page: FragmentScreen) = if (FragmentUtils.isActive(this)) {
        super<Pager>.setPage(page)
    } else {
        pendingPage = page
    }

    fun onUserHiddenChanged(hidden: Boolean) {
        userHidden = hidden
    }

    open val smoothScroll: Boolean get() = false

    /**
     * True only for ImportPdf and its subclasses.
     */
    override fun isNotSchedule(): Boolean = this is ImportPdf

    override fun onUserVisibilityChanged(visible: Boolean) {
        // Only the current page's fragment gets the hint; if that page has no fragment yet,
        // nothing happens.
        pageFragments[currentPage]?.userVisibleHint = visible
    }

    final override fun createAdapter() = ScreenPagerAdapter(this)

    final override fun handleBackPressed(): Boolean {
        // The fragment's own back handling runs first; the current page is asked only if that
        // returns false, and a missing page counts as not handled.
        return super.handleBackPressed() || pageFragments[currentPage]?.handleBackPressed() == true
    }

    final override fun notifyScrollChanged() {
        super.notifyScrollChanged()

        // While a child screen is shown, the current page is not notified of scrolling.
        if (childScreen == null)
            pageFragments[currentPage]?.notifyScrollChanged()
    }

    final override val selectedTabColor
        get() = ThemeUtils.getAccentColor(context)

    final override val unselectedTabColor
        get() = ThemeUtils.getFragmentColor(this, ColorIds.iconInactive)

    override val offscreenPageLimit get() = 1

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears cached views after teardown so they cannot outlive their hierarchy.
        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
