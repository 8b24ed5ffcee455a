/*
 * Positions a child view, such as a floating button, in a CoordinatorLayout so it sits above a
 * Snackbar or the bottom navigation bar. Both dependencies feed one y formula. Snackbar updates
 * record a timestamp, and navigation updates arriving within 30 ms after it are ignored, so the
 * Snackbar wins while both move. When a Snackbar is removed, the child is placed again against the
 * first navigation bar among its dependencies.
 */
package com.dorderio.app.widget

import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

class AHBottomNavigationFabBehavior(var offset: Int) : CoordinatorLayout.Behavior<View>() {
    private var lastUpdateTime = 0L

    private fun updateTranslation(child: View?, dependency: View?) {
        if (child != null && dependency is Snackbar.SnackbarLayout) {
            lastUpdateTime = System.currentTimeMillis()
            // Example: dependency y 1000, bottom margin 72, translationY 50, offset 24, height 80
            // gives 1000 − 72 − 50·24/80 = 913.
            child.y = dependency.y - (child.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin - dependency.translationY * offset / dependency.height
        } else if (child != null && dependency is com.aurelhubert.ahbottomnavigation.AHBottomNavigation) {
            // This skips the update if a Snackbar moved the child less than 30 ms ago.
            if (lastUpdateTime <= System.currentTimeMillis() - 30) {
                child.y = dependency.y - (child.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin - dependency.translationY * offset / dependency.height
            }
        }
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        updateTranslation(child, dependency)
        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        if (dependency is Snackbar.SnackbarLayout) {
            // With no navigation bar among the dependencies, firstOrNull yields null and the child
            // stays where it is.
            updateTranslation(child, parent.getDependencies(child).filterIsInstance<com.aurelhubert.ahbottomnavigation.AHBottomNavigation>().firstOrNull())
        }

        super.onDependentViewRemoved(parent, child, dependency)
    }

    /**
     * Both Snackbars and the library navigation bar trigger onDependentViewChanged for the child.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is Snackbar.SnackbarLayout
            || dependency is com.aurelhubert.ahbottomnavigation.AHBottomNavigation
            || super.layoutDependsOn(parent, child, dependency)
}
