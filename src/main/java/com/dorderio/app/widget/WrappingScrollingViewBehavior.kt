/*
 * Scrolling-view behavior that forwards child rectangle-on-screen requests to the sibling
 * AppBarLayout's behavior when that is a NestedScrollViewBehavior, passing the app bar as the
 * child; otherwise standard handling applies. The app bar is looked up among the coordinator's
 * children and cached weakly between calls.
 */
package com.dorderio.app.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import java.lang.ref.WeakReference
import extensions.getViewChildren

class WrappingScrollingViewBehavior : AppBarLayout.ScrollingViewBehavior {
    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Weak cache of the found app bar, so this behavior does not keep it alive; unset or cleared
     * means search again.
     */
    @JvmField
    var appBarLayoutRef: WeakReference<AppBarLayout>? = null

    override fun onRequestChildRectangleOnScreen(
        parent: CoordinatorLayout,
        child: View,
        rectangle: Rect,
        immediate: Boolean
    ): Boolean {
        var appBarLayout = appBarLayoutRef?.get()

        // Takes the first AppBarLayout child; if none exists nothing is cached and the next call
        // searches again.
        if (appBarLayout == null) {
            appBarLayout = parent.getViewChildren().firstOrNull { it is AppBarLayout } as? AppBarLayout

            if (appBarLayout != null)
                appBarLayoutRef = WeakReference(appBarLayout)
        }

        // Delegate to the app bar's behavior when it is a NestedScrollViewBehavior
        val behavior = ((appBarLayout?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? NestedScrollViewBehavior)
        // appBarLayout is non-null whenever behavior is, since behavior was read through its
        // layout params.
        return behavior?.onRequestChildRectangleOnScreen(parent, appBarLayout!!, rectangle, immediate)
            ?: super.onRequestChildRectangleOnScreen(parent, child, rectangle, immediate)
    }
}
