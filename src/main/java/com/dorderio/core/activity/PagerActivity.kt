/*
 * Hosts a ViewPager of Screen pages inside a ToolbarActivity and supplies the state and views that
 * the Pager interface works on. Page fragments, screens and tab titles, icons, descriptions and
 * layout ids live in the collections below. The selected index is kept in selectedPage, which
 * currentPage reads and writes and onSaveInstanceState stores. onCreateView hands the saved state
 * and the intent's first_page extra to initialize, and onTabsUpdated later marks the activity
 * initialized. Back presses and app bar offsets are passed on to the page fragments, and views are
 * found through a per-activity id cache.
 */
package com.dorderio.core.activity

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.resource.ColorIds
import app.resources.ViewIds as IdRes
import app.resource.LayoutIds
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

abstract class PagerActivity : ToolbarActivity(), Pager {

    /**
     * Decides which of the three layouts getLayoutRes picks and whether onCreateView removes the
     * tab layout's elevation; false by default.
     */
    open fun hasTabLayout2(): Boolean {
        return false
    }

    /**
     * Filled by findCachedViewById, which viewPager and tabLayout read through.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    override fun refreshToolbarState() {
        super.refreshToolbarState()

        // The selected page is told to recheck its scroll only when no screen is shown over it.
        if (getCurrentScreen() == null)
            pageFragments[selectedPage]?.notifyScrollChanged()
    }

    override fun getLayoutRes(): Int {
        // The order of the branches matters: without the second tab layout, the plain pager is
        // used whatever hasRoomForPages returns; otherwise the tabs are fixed when the pages fit
        // and scrollable when they don't.
        return when {
            !hasTabLayout2() -> LayoutIds.activity_pager
            hasRoomForPages() -> LayoutIds.activity_tab_pager_fixed
            else -> LayoutIds.activity_tab_pager
        }
    }

    override fun tryPopScreen(): Boolean {
        // A screen shown over the pager gets the back press first. Only when none is popped does
        // the current page get a turn, and a page with no fragment counts as not handled.
        if (super.tryPopScreen())
            return true

        val page = pageFragments[currentPage]
        return page != null && page.handleBackPressed()
    }

    override val count get() = pages.size

    /**
     * Backing value for currentPage; starts at 0.
     */
    var selectedPage: Int = 0
    private var isRestored: Boolean = false
    private var initialized: Boolean = false


    // Configuration handling
    //////////////////////////////////////////////////////////////////

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setupIconsAndCustomLayouts()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // Every stored page fragment gets the offset, not only the visible one.
        pageFragments.forEach { _, f -> f.onOffsetChanged(appBarLayout, verticalOffset) }
    }

    override fun onResume() {
        // Both supertypes supply onResume, so each is named. The activity's own resume runs before
        // Pager's default.
        super<ToolbarActivity>.onResume()

        super<Pager>.onResume()
    }


    // Initialisation
    //////////////////////////////////////////////////////////////////

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under "selected_page", as initialize reads it back.
        outState.putInt("selected_page", currentPage)
    }

    /** Sets the pages up (ToolbarActivity calls this before onRestoreState); subclasses prepare their views first. */
    override fun onCreateView(savedInstanceState: Bundle?) {
        // tabLayout is null when the layout has no tab view, and then nothing is changed.
        if (hasTabLayout2())
            tabLayout?.elevation = 0f

        setupPages(savedInstanceState)
    }

    fun setupPages(savedInstanceState: Bundle?) {
        // When the extra is absent, -1 is passed as the default page.
        initialize(
            savedInstanceState,
            defaultPage = intent.getIntExtra("first_page", -1)
        )
    }

    /** Looks a view up by id once and keeps it for later calls. */
    open fun findCachedViewById(id: Int): View? {
        // Only views that were found are stored. An id with no view is searched again on every
        // later call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null)
                viewCache[id] = view
        }
        return view
    }


    // Pager
    //////////////////////////////////////////////////////////////////

    override val toolbarActivity: ToolbarActivity get() = this

    override val fragment: Fragment? get() = null

    override val pageFragments = SparseArray<ScreenFragment>()
    override val pages = arrayListOf<Screen>()
    override val tabTitles = arrayListOf<String?>()
    override val tabIcons = arrayListOf<Int>()
    override val tabDescriptions = arrayListOf<String>()
    override val tabLayoutIds = arrayListOf<Int>()

    /**
     * Keeps one page limit per column that getColumnCount reports.
     */
    override val pageLimit get() = getColumnCount()

    override val defaultPage: Int get() = 0

    override val tabHeight: Int get() = getTabHeightForContent()

    override val isDynamic: Boolean get() = false

    override val isSynchronousInflation: Boolean get() = false

    override val isLaidOut: Boolean get() = viewPager.isLaidOut

    override fun createAdapter() = ScreenPagerAdapter(this)

    /**
     * Has no storage of its own; reads and writes go straight to selectedPage.
     */
    override var currentPage: Int
        get() = selectedPage
        set(page) {
            selectedPage = page
        }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override val selectedTabColor get() = ThemeUtils.getDefaultAccentColor(this)

    override val unselectedTabColor get() = ThemeUtils.getColor(ColorIds.iconInactive, this)

    override fun setUpdating(updating: Boolean) {
    }

    override val hasTabLayout get() = false

    private var interactive = false

    override fun setTabsElevated(elevated: Boolean) {
        // Only records the flag that tabsElevated returns; no view is changed here.
        interactive = elevated
    }

    open val tabsElevated get() = interactive

    override fun scrollToPage(page: Int) {
        // Jumps to the page without the scroll animation.
        viewPager.setCurrentItem(page, false)
    }

    /**
     * The cast throws when the layout has no view with this id, so this must not be read before
     * the layout is set.
     */
    override val viewPager get() = findCachedViewById(IdRes.vp) as ViewPager

    override fun setRestored(restored: Boolean) {
        isRestored = restored
    }

    val restored get() = isRestored

    /**
     * Throws until an adapter has been set on the pager.
     */
    override val pagerAdapter: PagerAdapter get() = viewPager.adapter!!

    /**
     * The nullable cast gives null when the layout has no tab view.
     */
    override val tabLayout get() = findCachedViewById(IdRes.tl) as TabLayout?

    override val offscreenPageLimit get() = 1

    override fun onPagesUpdated() {
    }

    override fun onTabsUpdated() {
        // Nothing here resets the flag, so isInitialized stays true after the first tab update.
        initialized = true
    }

    val isInitialized get() = initialized

}
