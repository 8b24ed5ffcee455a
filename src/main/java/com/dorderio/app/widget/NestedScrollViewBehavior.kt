/*
 * An AppBarLayout behavior that turns quick positive-dy pre-scrolls, fully consumed by the app
 * bar, into a fling once the nested scroll stops. It can also refuse requests to bring a child
 * rectangle on screen while a ScrollLock reports locked. onNestedPreScroll builds up pendingFling,
 * onStopNestedScroll delivers it through onNestedFling, and onStartNestedScroll first passes a
 * zero fling.
 */
package com.dorderio.app.widget

import android.graphics.Rect
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import java.lang.ref.WeakReference
import kotlin.math.abs

class NestedScrollViewBehavior : AppBarLayout.Behavior {

    interface ScrollLock {
        val isLocked: Boolean
    }

    private val scrollLock: ScrollLock?

    constructor() : this(null)

    constructor(scrollLock: ScrollLock?) : super() {
        this.scrollLock = scrollLock
    }

    private var pendingFling: Int = 0
    private var lastDy: Int = 0
    private var flingTarget: WeakReference<AppBarLayout>? = null

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)

        if (dy < 0)
            pendingFling = 0

        // Counts only steps the app bar consumed entirely and that differ from the previous step
        // by more than 4; each adds 20 times dy, so dy 30 after dy 10 adds 600, while any negative
        // dy clears the total.
        if (dy > 0 && consumed[1] == dy && abs(lastDy - dy) > 4) {
            flingTarget = WeakReference(child)
            pendingFling += dy * 20
        }

        lastDy = dy
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        onNestedFling(parent, child, target, 0f, 0f, false)
        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type)
    }

    override fun onStopNestedScroll(
        parent: CoordinatorLayout,
        abl: AppBarLayout,
        target: View,
        type: Int
    ) {
        // If the app bar has been collected, the pending velocity and the target are kept instead
        // of reset.
        if (pendingFling > 0) {
            flingTarget?.get()?.let {
                onNestedFling(parent, it, target, 0f, pendingFling.toFloat(), false)
                pendingFling = 0
                lastDy = 0
                flingTarget = null
            }
        }
        super.onStopNestedScroll(parent, abl, target, type)
    }

    override fun onRequestChildRectangleOnScreen(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        rectangle: Rect,
        immediate: Boolean
    ): Boolean {
        val scrollLock = scrollLock
        if (scrollLock != null && scrollLock.isLocked) return false
        return super.onRequestChildRectangleOnScreen(coordinatorLayout, child, rectangle, immediate)
    }
}
