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
import app.resource.ColorRes2
import app.resource.LayoutIds
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.util.onLaidOut
import com.google.android.material.tabs.TabLayout

/**
 * Pager hosted in a dialog. Page requests made while the fragment is inactive are held until the
 * next onResume.
 */
abstract class PagerDialogFragment : DialogScreenFragment(), Pager {
    final override var pageLimit: Int = 0
    final override var currentPage: Int = 0
    final override var swipeEnabled = false
    final override var pagesReady = false
    final override var tabsEnabled = false
    private var pendingPage: FragmentScreen? = null

    /**
     * Cleared in onDestroyView so no lookup returns a view from a destroyed hierarchy.
     */
    private var viewCache = mutableMapOf<Int, View>()

    // Looks views up in the fragment's view, caching only the ones found
    open fun findViewCached(id: Int): View? {
        // A miss is not cached, so an id that has no view yet is looked up again on the next call.
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    final override val pageFragments = SparseArray<ScreenFragment>()
    final override val screens = mutableListOf<Screen>()
    final override val pendingScreens = mutableListOf<Screen>()
    final override val pageTitles = mutableListOf<String>()
    final override val pendingPages = mutableListOf<Int>()
    final override val pageIds = mutableListOf<String>()
    /**
     * -1 means no index is pending. Any value from 0 up is applied once the pager is laid out.
     */
    private var pendingIndex = -1
    final override fun getCount() = screens.size
    final override val viewPager: ViewPager get() = findViewCached(ViewIds.vp) as ViewPager
    final override val tabLayout: TabLayout? get() = findViewCached(ViewIds.tl) as TabLayout?
    final override val adapter: PagerAdapter get() = viewPager.adapter!!
    final override fun getFragment(): Fragment = this
    final override val toolbarActivity: ToolbarActivity? get() = null
    final override val type = Type.NATIVE

    override fun onDialogShown(d: Dialog) {
        // Fills the width while the height follows the content. This matches the wrap-content
        // pager layout.
        d.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun initPager(savedInstanceState: Bundle?) {
        // -1 is used when the arguments are null or have no "first_page" key.
        initialize(savedInstanceState, arguments?.getInt("first_page", -1) ?: -1)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        initPager(savedInstanceState)

        // The view and the pager get the same surface colour, so no seam shows between them.
        val c = ThemeUtils.getSurfaceColor(activity)
        view?.setBackgroundColor(c)
        viewPager.setBackgroundColor(c)

        tabLayout?.elevation = 0f
    }

    @LayoutRes
    override fun getLayoutRes() = LayoutIds.fragment_wrap_content_pager

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateTabLayout()
    }

    final override fun onResume() {
        super.onResume()

        if (!layoutFailed)
            onLayoutChanged()

        // The check runs after onLayoutChanged so that a pending page is applied to the current
        // layout. When layout failed there is no pager to move.
        if (!layoutFailed && (pendingIndex > -1 || pendingPage != null)) {
            viewPager.onLaidOut(this) {
                // An index takes priority over a page object. When both are pending, only the
                // index is applied and pendingPage stays set.
                if (pendingIndex > -1) {
                    // The jump is not animated, so the restored page shows straight away.
                    it.setCurrentItem(pendingIndex, false)
                    pendingIndex = -1
                } else {
                    // The fragment is active by now, so setPage goes through to the pager instead
                    // of being stored again.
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

        // Stored for the Pager to restore the selection when the fragment is recreated.
        outState.putInt("selected_page", currentPage)
    }

    final override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    final override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Before the fragment is active, the index is only recorded. A later call replaces an earlier
     * one.
     */
    final override fun selectPage(index: Int) = if (FragmentUtils.isActive(this)) {
        super<Pager>.selectPage(index)
    } else {
        pendingIndex = index
    }

    final override fun setPage(page: FragmentScreen) = if (FragmentUtils.isActive(this)) {
        super<Pager>.setPage(page)
    } else {
        pendingPage = page
    }

    final override fun onPagesReady() {
        pagesReady = true
    }

    final override fun onUserHiddenChanged(hidden: Boolean) {}

    override val smoothScroll: Boolean get() = false

    override fun onPageFragmentCreated(position: Int, page: FragmentScreen?, pageFragment: ScreenFragment) {}

    final override fun createAdapter() = ScreenPagerAdapter(this)

    final override val offscreenPageLimit get() = 1

    final override val selectedTabColor
        get() = ThemeUtils.getAccentColor(this)

    final override val unselectedTabColor
        get() = ThemeUtils.getFragmentColor(this, ColorRes2.iconInactive)

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
