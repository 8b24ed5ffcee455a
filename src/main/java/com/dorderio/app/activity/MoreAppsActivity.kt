/*
 * Shows promoted apps as tour pages, choosing one of four outcomes from Cache.promoApps in
 * loadPages. A required but empty list shows an error and closes. A micro app or an empty list
 * gets a single page. A filled list gets one page per app that has a package name. A null list is
 * fetched first and then reloaded. addPageFragment passes the item at the same index to each page
 * as JSON, so items must be filled before pages are added.
 */
package com.dorderio.app.activity

import analytics.Analytics
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.fetchPromoApps
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.isPromoListOptional
import com.dorderio.app.utilities.isPromoListRequired
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import com.dorderio.core.activity.TourActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toJsonString
import helpers.applyPageMargin
import com.dorderio.core.util.withArgs
import app.model.PromoApp
import app.resources.ViewIds
import app.util.FragmentScreen
import util.dpToPxExt
import ui.setOnApplyWindowInsets

class MoreAppsActivity : TourActivity() {

    /**
     * Only the filled-list branch sets this, and it keeps page index and item index equal.
     */
    var items: List<PromoApp> = emptyList()

    override fun loadPages() {
        val promoApps = Cache.promoApps

        // Only a non-null empty list matches here; a null list never does.
        if (isPromoListRequired() && !isPromoListOptional() && promoApps?.isEmpty() == true) {
            showError(this)
            finish()
        } else if (isMicroApp || promoApps?.isEmpty() == true) {
            setProgressVisibility(View.GONE)
            (findViewById<ViewPager>(ViewIds.vp).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // A phone in landscape gets no bottom margin; a tablet, or any device in portrait,
                // gets 16dp.
                bottomMargin = if (isLandscape && !isTablet)
                    0
                else
                    dpToPxExt(16)
            }

            findViewById<ViewPager>(ViewIds.vp).applyPageMargin(dpToPxExt(8))

            addPageWithDefaults(Screen.TOUR_MORE_APPS)
        }
        else if (!promoApps.isNullOrEmpty()) {
            (findViewById<ViewPager>(ViewIds.vp).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Here the margin changes only on a phone in landscape; other cases keep the
                // layout's own value.
                if (isLandscape && !isTablet)
                    bottomMargin = dpToPxExt(16)
            }

            findViewById<ViewPager>(ViewIds.vp).applyPageMargin(dpToPxExt(24))

            // Entries without a package name are dropped before pages are counted. For example, 5
            // cached apps with one null name give 4 pages.
            items = promoApps.filter { it.packageName != null }

            items.forEach { addPageWithDefaults(Screen.TOUR_MORE_APPS) }
        } else {
            // Reached only when the cache is null and the app is not a micro app.
            setProgressVisibility(View.VISIBLE)

            fetchPromoApps(this) { apps ->
                setProgressVisibility(View.GONE)

                if (apps != null) {
                    // Only whether apps is null matters here; the list itself is not read.
                    reload(true)
                } else {
                    showError(this)
                }
            }
        }
    }

    override fun addPageFragment(index: Int, screen: FragmentScreen, pageFragment: ScreenFragment) {
        // Indexes without an item, as on the single page, get no argument.
        items.getOrNull(index)?.let {
            pageFragment.withArgs("item" to it.toJsonString())
        }
    }

    override fun onRestoreState(state: Bundle?) {
        super.onRestoreState(state)

        findViewById<ViewPager>(ViewIds.vp).setOnApplyWindowInsets {
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = it.systemWindowInsetTop
            requestLayout()
        }
    }

    override fun onPageSelected(index: Int) {
        // currentPage still holds the old page here, so reselecting it logs nothing. The logged
        // page counts from 1, so moving to index 2 logs "3".
        if (index != currentPage) {
            Analytics.logEvent("Swiped more apps", listOf("page" to "${index + 1}"))
        }

        super.onPageSelected(index)
    }

    override fun getLayoutRes() = R.layout.activity_more_apps
}
