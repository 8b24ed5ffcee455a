/*
 * A ViewPager whose touch handling can be refused, by swipe direction or by a delegate. Intercept
 * and touch events both go through allowSwipe, so a refused event is neither taken from children
 * nor used to page. The press point is stored on ACTION_DOWN and later moves are judged by their
 * horizontal distance from it.
 */
package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.picker.BackPressListener

class SwitchableViewPager : androidx.viewpager.widget.ViewPager {

    /**
     * Null until set, which refuses nothing, like BOTH.
     */
    private var allowedSwipeDirection : SwipeDirection? = null
    var swipingLeft = false

    private var downX = 0f
    private var delegate: BackPressListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun allowSwipe(event: MotionEvent): Boolean {
        if (allowedSwipeDirection == SwipeDirection.NONE) {
            return false
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            return true
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                val direction = event.x - downX

                // Set on every move, even a refused one, so callers can read the latest direction.
                swipingLeft = direction < 0

                // With RIGHT set, a finger moving rightward is refused; with LEFT, a leftward one.
                if (direction > 0 && allowedSwipeDirection == SwipeDirection.RIGHT) {
                    return false
                }

                if (direction < 0 && allowedSwipeDirection == SwipeDirection.LEFT) {
                    return false
                }
            } catch (canHappen: Exception) {
                canHappen.printStackTrace()
            }
        }

        // Events not refused above, including up and cancel, are left to the delegate, or allowed
        // when none is set.
        return delegate?.onBackPressed2() ?: true
    }

    override fun onInterceptTouchEvent(event: MotionEvent) =
            if (allowSwipe(event)) super.onInterceptTouchEvent(event) else false

    override fun onTouchEvent(event: MotionEvent) =
            if (allowSwipe(event)) super.onTouchEvent(event) else false

    fun setAllowedSwipeDirection(direction: SwipeDirection) {
        this.allowedSwipeDirection = direction
    }

    fun setSwipingDelegate(swipingDelegate: BackPressListener) {
        delegate = swipingDelegate
    }
}
