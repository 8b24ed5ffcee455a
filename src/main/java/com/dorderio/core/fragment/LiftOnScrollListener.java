/*
 * On each scroll change of a view, works out whether the view has left its top position. That flag
 * goes to the toolbar activity's app bar, to the nearest pager's swipe setting and to an elevation
 * view. The fragment's own pager and elevation view are tried first, then those of its parent
 * screen.
 */
package com.dorderio.core.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.Pager;
import com.dorderio.core.util.HelpersKt;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LiftOnScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final View view;
    public final ScreenFragment fragment;

    public LiftOnScrollListener(View view, ScreenFragment screenFragment) {
        this.view = view;
        this.fragment = screenFragment;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        View view = this.view;
        ScreenFragment screenFragment = this.fragment;
        Intrinsics.checkNotNullParameter(view, "$this_addLiftOnScroll");
        Intrinsics.checkNotNullParameter(screenFragment, "this$0");
        // True when the view can still scroll upward, that is, when it is not at its top.
        boolean zCanScrollVertically = view.canScrollVertically(-1);
        ToolbarActivity toolbarActivity = HelpersKt.getToolbarActivityFromView(view);
        boolean navigationShown = toolbarActivity != null && toolbarActivity.shouldShowNavigation();
        if (navigationShown) {
            ToolbarActivity toolbarActivityFromView = HelpersKt.getToolbarActivityFromView(view);
            if (toolbarActivityFromView != null) {
                toolbarActivityFromView.setAppBarSelected(zCanScrollVertically);
            }
        }
        // With navigation shown, the rest runs only if the activity is found and does not lift on
        // scroll; otherwise the method stops after updating the app bar.
        if (navigationShown) {
            ToolbarActivity toolbarActivityFromView = HelpersKt.getToolbarActivityFromView(view);
            if (!(toolbarActivityFromView != null && !toolbarActivityFromView.isLiftOnScroll())) {
                return;
            }
        }
        Pager pager = screenFragment.getPager();
        // setSwipeEnabled returns a boolean; a false result, like a missing pager, sends the flag
        // on to the parent screen's pager.
        if (!(pager != null && pager.setSwipeEnabled(zCanScrollVertically))) {
            // Fall back to the enclosing screen's pager
            ScreenFragment parentScreen = screenFragment.getParentScreen();
            if (parentScreen != null) {
                Pager parentPager = parentScreen.getPager();
                if (parentPager != null) {
                    parentPager.setSwipeEnabled(zCanScrollVertically);
                }
            }
        }
        View elevationView = screenFragment.getElevationView();
        if (elevationView == null) {
            ScreenFragment parentScreen = screenFragment.getParentScreen();
            elevationView = parentScreen != null ? parentScreen.getElevationView() : null;
        }
        // Neither this screen nor its parent has an elevation view, so nothing is lifted.
        if (elevationView == null) {
            return;
        }
        elevationView.setElevation(zCanScrollVertically ? ThemeUtils.getToolbarElevation() : 0.0f);
    }
}
