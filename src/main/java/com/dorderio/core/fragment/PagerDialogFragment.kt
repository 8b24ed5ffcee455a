/*
 * Hosts a ViewPager of screen fragments inside a dialog, meeting the Pager contract on top of
 * DialogScreenFragment's lifecycle. initScreen runs initialize with the optional "first_page"
 * argument, then paints the root and the pager with the theme's surface color. Views are looked up
 * through findViewCached, whose map lives until onDestroyView clears it. While
 * FragmentUtils.isActive reports false, page requests are held in pendingIndex or pendingPage and
 * replayed in onResume once the pager is laid out. An index takes priority over a page. The
 * current page is written to the saved state as "selected_page".
 */
package com.dorderio.core.fragment

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.Screen
import app.resource.ColorIds
import app.resource.LayoutIds
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.util.onLaidOut
import com.google.android.material.tabs.TabLayout

abstract class PagerDialogFragment : DialogScreenFragment(), Pager {
    /**
     * The page limit follows the column count, so it can change with the available width.
     */
    override val pageLimit: Int get() = getColumnCount()
    final override var currentPage: Int = 0
    override val defaultPage: Int get() = 0
    var swipeEnabled = false
    var pagesReady = false
    var tabsEnabled = false
    private var pendingPage: FragmentScreen? = null
    private var updating = false
    private var restored = false

    /**
     * Keyed by view id and holding only views from the current view hierarchy; clearViewCache
     * empties it so views from a destroyed hierarchy are never handed back.
     */
    private var pageViewCache = mutableMapOf<Int, View>()

    // Looks views up in the fragment's view, caching only the ones found
    open fun findViewCached(id: Int): View? {
        pageViewCache[id]?.let { return it }
        // A missing fragment view or id returns null without caching, so a later call tries the
        // lookup again.
        val found = view?.findViewById<View>(id) ?: return null
        pageViewCache[id] = found
        return found
    }

    final override val pageFragments = SparseArray<ScreenFragment>()
    final override val pages = arrayListOf<Screen>()
    final override val tabDescriptions = arrayListOf<String>()
    final override val tabIcons = arrayListOf<Int>()
    final override val tabLayoutIds = arrayListOf<Int>()
    final override val tabTitles = arrayListOf<String?>()
    /**
     * -1 means no index is waiting to be applied.
     */
    private var pendingIndex = -1
    final override val count get() = pages.size
    /**
     * The non-null cast throws if the layout has no view with this id.
     */
    final override val viewPager: ViewPager get() = findViewCached(ViewIds.vp) as ViewPager
    /**
     * The nullable cast yields null for layouts without a tab row, which is what hasTabLayout
     * reports.
     */
    final override val tabLayout: TabLayout? get() = findViewCached(ViewIds.tl) as TabLayout?
    final override val pagerAdapter: PagerAdapter get() = viewPager.adapter!!
    final override val fragment: Fragment get() = this
    override val toolbarActivity: ToolbarActivity? get() = FragmentUtils.getToolbarActivity(this)
    final override val dialogType get() = Type.NATIVE
    override val hasTabLayout: Boolean get() = tabLayout != null
    override val tabHeight: Int get() = getTabHeightForContent()
    override val isDynamic: Boolean get() = false
    override val isSynchronousInflation: Boolean get() = false
    override val isLaidOut: Boolean get() = view?.isLaidOut == true

    override fun setUpdating(updating: Boolean) {
        this.updating = updating
    }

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
        pagesReady = true
    }

    override fun onTabsUpdated() {}

    override fun onDialogShown(d: Dialog) {
        // Makes the dialog window span the full width while its height wraps the pager's content.
        d.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun initPager(savedInstanceState: Bundle?) {
        // With no arguments or no "first_page" key, -1 is passed to initialize.
        initialize(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)

        val c = ThemeUtils.getSurfaceColor(activity)
        view?.setBackgroundColor(c)
        // Both the root and the pager get the same color, so no other background shows between
        // pages.
        viewPager.setBackgroundColor(c)

        // Tabs start flat; setTabsElevated raises them later.
        tabLayout?.elevation = 0f
    }

    @get:LayoutRes
    override val layoutRes get() = LayoutIds.fragment_wrap_content_pager

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Tab icons and custom tab layouts are built again, since a configuration change can call
        // for different resources.
        setupIconsAndCustomLayouts()
    }

    final override fun onResume() {
        super<DialogScreenFragment>.onResume()

        // Pager's resume logic runs only when the layout inflated, since it needs the pager views.
        if (!layoutFailed)
            super<Pager>.onResume()

        // Replays a request made while inactive. For example, selectPage(2) while inactive stores
        // 2; here, after layout, the pager jumps to item 2 without animation and the index is
        // reset to -1. If a page is also waiting, it stays queued until a later resume.
        if (!layoutFailed && (pendingIndex > -1 || pendingPage != null)) {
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

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under "selected_page" so that a restore can reopen the same page.
        outState.putInt("selected_page", currentPage)
    }

    final override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    final override fun onPageScrollStateChanged(state: Int) {}

    /**
     * When active, Pager's default selection runs; otherwise only the latest index is kept, and
     * each new call overwrites the one before.
     */
    final override fun selectPage(page: Int) = if (FragmentUtils.isActive(this)) {
        super<Pager>.selectPage(page)
    } else {
        pendingIndex = page
    }

    /**
     * Same deferral as selectPage, but for a screen rather than an index; a later call overwrites
     * the held page.
     */
    final override fun setPage(page: FragmentScreen) = if (FragmentUtils.isActive(this)) {
        super<Pager>.setPage(page)
    } else {
        pendingPage = page
    }

    fun onUserHiddenChanged(hidden: Boolean) {}

    open val smoothScroll: Boolean get() = false

    final override fun createAdapter() = ScreenPagerAdapter(this)

    final override val offscreenPageLimit get() = 1

    final override val selectedTabColor
        get() = ThemeUtils.getAccentColor(context)

    final override val unselectedTabColor
        get() = ThemeUtils.getFragmentColor(this, ColorIds.iconInactive)

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs after the superclass has torn the view down, so no cached view outlives its
        // hierarchy.
        clearViewCache()
    }

    override fun clearViewCache() {
        super.clearViewCache()
        pageViewCache.clear()
    }
}
