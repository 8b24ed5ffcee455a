/*
 * Extends the library bottom navigation bar downward by bottomNavigationOffset pixels and keeps a
 * floating action button positioned above it. On every size change it re-applies the offset and
 * then passes itself to BottomTab.bindNavigation. The offset is written into a private field of
 * the parent class by reflection. Then either the view's bottom margin or its first child's height
 * is changed, depending on API level. The companion attaches AHBottomNavigationFabBehavior to a
 * button inside a CoordinatorLayout so that the button follows the bar.
 */
package com.dorderio.app.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.app.BottomTab
import com.dorderio.certificates.R
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils

class AHBottomNavigation : com.aurelhubert.ahbottomnavigation.AHBottomNavigation {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    var bottomNavigationOffset: Int = 0

    fun applyBottomOffset() {
        // On API 32 and later, tablets (the is_tablet resource is true) keep the library's default
        // layout untouched.
        if (Build.VERSION.SDK_INT >= 32 && ThemeUtils.resources!!.getBoolean(R.bool.is_tablet))
            return

        // A zero or negative offset leaves the bar unchanged.
        if (bottomNavigationOffset > 0) {
            try {
                // Writes the offset into the parent class's private field "navigationBarHeight"
                with(com.aurelhubert.ahbottomnavigation.AHBottomNavigation::class.java.getDeclaredField("navigationBarHeight")) {
                    isAccessible = true
                    setInt(this@AHBottomNavigation, bottomNavigationOffset)
                }

                // Above API 29, a negative bottom margin pushes the bar down by the offset.
                // Otherwise the first child grows: a bar height of 56 px plus an offset of 24 px
                // gives 80 px.
                if (Build.VERSION.SDK_INT > 29) {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = -bottomNavigationOffset
                    requestLayout()
                } else {
                    getChildAt(0).run {
                        layoutParams.height = ThemeUtils.getDimensionPixels(R.dimen.bottom_navigation_height) + bottomNavigationOffset
                        requestLayout()
                    }
                }
            } catch (e: Throwable) {
                // Any failure, such as the field not being found, is logged, and the layout steps
                // after it are skipped.
                Logger2.log(e, 6)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyBottomOffset()
        BottomTab.bindNavigation(this)
    }

    companion object {
        @Suppress("LocalVariableName")
        fun attachFabBehavior(_bottomNavigationOffset: Int, fab: View) {
            if (fab.parent is CoordinatorLayout) {
                fab.layoutParams.let {
                    it as CoordinatorLayout.LayoutParams
                    val dependencyHeight = ThemeUtils.getDimensionPixels(R.dimen.bottom_navigation_height)
                    if (it.bottomMargin < dependencyHeight)
                        // The margin is raised only while it is below the bar height. A margin of
                        // 16 with a height of 56 becomes 72, so a second call does not add the
                        // height again.
                        it.bottomMargin += dependencyHeight

                    (it.behavior as? AHBottomNavigationFabBehavior)?.run {
                        offset = _bottomNavigationOffset
                    } ?: run {
                        it.behavior = AHBottomNavigationFabBehavior(_bottomNavigationOffset)
                    }
                }
            }
        }
    }
}
