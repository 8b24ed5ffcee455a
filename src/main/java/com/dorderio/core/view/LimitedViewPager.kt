/*
 * Keeps a ViewPager between minPage and maxPage inclusive, by refusing drags past either bound and
 * by clamping programmatic page changes. Touch events pass through shouldBlockSwipe, which
 * remembers the ACTION_DOWN x and blocks moves heading past the bound the pager is already on. An
 * out-of-range setCurrentItem keeps the current page and reports it again through ViewPager's
 * private dispatchOnPageSelected, which is reached by reflection.
 */
package com.dorderio.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Method

/**
 * A [ViewPager] with a limited dataset, ie: min and max items that are allowed to 'slide' to
 */
class LimitedViewPager : ViewPager {

    var minPage = 0
    var maxPage = Int.MAX_VALUE

    private var lastTouchX = 0f
    /**
     * Set on every touch event that shouldBlockSwipe sees; nothing in this class sets it back to
     * false.
     */
    var lastSelectionFromSwipe = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // ViewPager's own listener notification, used to report the kept page again when the requested one is out of range
    private val dispatchOnPageSelectedMethod: Method = ViewPager::class.java
        .getDeclaredMethod(
            "dispatchOnPageSelected",
            Int::class.java
        )
        .apply {
            isAccessible = true
        }

    fun shouldBlockSwipe(event: MotionEvent): Boolean {
        lastSelectionFromSwipe = true

        // The change in x is measured from the ACTION_DOWN point, not from the previous move.
        // Example: down at x=100 and a move to 140 while on minPage gives +40, a drag toward the
        // previous page, so it is blocked.
        return if (event.action == MotionEvent.ACTION_MOVE) {
            (event.x - lastTouchX > 0 && currentItem == minPage) ||
                    (event.x - lastTouchX < 0 && currentItem == maxPage)
        } else {
            if (event.action == MotionEvent.ACTION_DOWN)
                lastTouchX = event.x

            false
        }
    }

    /**
     * When the swipe is blocked, super is not called and false is returned, so the pager neither
     * intercepts nor scrolls.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) = !shouldBlockSwipe(event) && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = !shouldBlockSwipe(event) && super.onTouchEvent(event)

    override fun setCurrentItem(item: Int) {
        val isWithinLimits = (item <= maxPage) && (minPage <= item)

        if (isWithinLimits) {
            super.setCurrentItem(item)
        } else {
            val currentIndex = currentItem
            // If the current page is in range it is kept, and listeners are told it was selected
            // again because the requested page was refused.
            val wasWithinLimits = (minPage <= currentIndex) && (currentIndex <= maxPage)

            if (wasWithinLimits) {
                super.setCurrentItem(currentItem)
                dispatchOnPageSelectedMethod.invoke(this, currentItem)
            } else {
                // Here neither page is in range, so an item at or above minPage must exceed
                // maxPage. With bounds 2..5, a request for 9 gives 5 and a request for 0 gives 2.
                super.setCurrentItem(if (item >= minPage) maxPage else minPage)
            }
        }
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val isWithinLimits = (item <= maxPage) && (minPage <= item)

        if (isWithinLimits) {
            super.setCurrentItem(item, smoothScroll)
        } else {
            val currentIndex = currentItem
            val wasWithinLimits = (minPage <= currentIndex) && (currentIndex <= maxPage)

            if (wasWithinLimits) {
                super.setCurrentItem(currentItem, smoothScroll)
                dispatchOnPageSelectedMethod.invoke(this, currentItem)
            } else {
                super.setCurrentItem(if (item >= minPage) maxPage else minPage, smoothScroll)
            }
        }
    }

}
