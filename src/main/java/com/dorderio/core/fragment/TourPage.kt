/*
 * Base for tour pages whose layout is found by name at runtime and whose root view is kept clear
 * of the system window insets. The layout name is built from screenName and a one-based page
 * number. A missing main layout is logged, and a missing fallback layout falls back to
 * fragment_fallback. loadData installs the inset listener before handing off to the superclass.
 */
package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.listeners3.UpgradeTourPage
import app.resource.LayoutIds
import app.setup.AppReviewTourPage
import app.util.ThemeUtils
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.Logger2

abstract class TourPage : ScreenFragment() {
    private var viewCache = mutableMapOf<Int, View>()

    abstract override val screenName: String
    val rootView: View get() = requireView()

    fun getTourLayoutId(fallback: Boolean): Int {
        // Spaces become underscores after toLowerUs, and pageIndex 0 gives the suffix _1; the
        // fallback flag only switches the prefix.
        val layoutName =
            "${
                if (fallback) "fragment_tour_fallback_" else "fragment_tour_"
            }${screenName.toLowerUs().replace(' ', '_')}_${pageIndex + 1}"

        val layoutId = ThemeUtils.getResourceId(layoutName, "layout")

        // The code treats 0 as no such layout; only a missing main layout is logged, and a missing
        // fallback is handled by getFallbackLayoutId.
        if (!fallback && layoutId == 0)
            Logger2.logException(Exception("Invalid tour page layout: $layoutName"))

        return layoutId
    }

    override fun getFallbackLayoutId(): Int {
        val layoutFallbackId = getTourLayoutId(true)
        return if (layoutFallbackId == 0) LayoutIds.fragment_fallback else layoutFallbackId
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // The original padding is read once, before the listener is installed, so each inset pass
        // adds to it instead of piling onto earlier insets.
        val initialBottomPadding = rootView.paddingBottom

        val initialLeftPadding = rootView.paddingLeft

        val initialRightPadding = rootView.paddingRight

        // Uses margins when the root's layout params are MarginLayoutParams and the page is not an
        // UpgradeTourPage; otherwise it falls back to padding. AppReviewTourPage never takes the
        // bottom inset.
        ThemeUtils.setOnApplyWindowInsets(rootView) {
            (if (this@TourPage !is UpgradeTourPage) layoutParams as? ViewGroup.MarginLayoutParams else null)?.let { lp ->
                if (this@TourPage !is AppReviewTourPage)
                    lp.bottomMargin = it.systemWindowInsetBottom
                lp.leftMargin = it.systemWindowInsetLeft
                lp.rightMargin = it.systemWindowInsetRight
                // Needed so that the changed margins take effect.
                requestLayout()
            } ?: setPadding(
                initialLeftPadding + it.systemWindowInsetLeft,
                paddingTop,
                initialRightPadding + it.systemWindowInsetRight,
                initialBottomPadding + if (this@TourPage !is AppReviewTourPage) it.systemWindowInsetBottom else 0
            )
        }

        // Runs after the listener is set, so the superclass's loading already sees the inset
        // handling.
        super.loadData(savedInstanceState)
    }

    override fun getLayoutId() = getTourLayoutId(false)

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
