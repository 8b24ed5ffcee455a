/*
 * Provides a pager activity that reopens on the tab last selected under a subclass-given
 * persistenceKey. It stores the index in prefs on every page selection and sends an analytics
 * event when the tab changes.
 */
package com.dorderio.app.fragments.editor

import analytics.Analytics
import com.dorderio.app.utilities.prefs
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.util.toLowerUs
import kotlin.math.max
import base.putInt

abstract class PersistentPagerActivity : PagerActivity() {
    /**
     * Starts at offscreenPageLimit and is overwritten by scrollToPage, which records the position
     * instead of scrolling.
     */
    var currentTab = offscreenPageLimit

    /**
     * With no stored value the default is currentTab raised to at least minTabIndex, so currentTab
     * 1 with minTabIndex 2 gives 2.
     */
    override val defaultPage get() =
        prefs.getInt("prefsKeyLastTabFor_${persistenceKey()}", max(currentTab, minTabIndex))

    abstract fun persistenceKey(): String

    open val minTabIndex: Int
        get() = 0

    override fun onPageSelected(position: Int) {
        // Analytics fires only when the position differs from currentPage, checked before the
        // super call runs.
        if (position != currentPage)
            Analytics.track("Switched ${persistenceKey()} tab", mapOf("tab" to pages[position].name.toLowerUs()))

        super.onPageSelected(position)
        prefs.putInt("prefsKeyLastTabFor_${persistenceKey()}", position)
    }

    override fun scrollToPage(position: Int) {
        currentTab = position
    }
}
