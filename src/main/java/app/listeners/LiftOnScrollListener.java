/*
 * Keeps the toolbar's app bar selected state in step with a scrolling view each time its scroll
 * position changes.
 */
package app.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dorderio.core.activity.ToolbarActivity;
import kotlin.jvm.internal.Intrinsics;


public final class LiftOnScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ToolbarActivity activity;
    public final View scrollingView;

    public LiftOnScrollListener(ToolbarActivity activity, View scrollingView) {
        this.activity = activity;
        this.scrollingView = scrollingView;
    }

    @Override
    public final void onScrollChanged() {
        ToolbarActivity toolbarActivity = this.activity;
        View view = this.scrollingView;
        int actionBarHeight = ToolbarActivity.actionBarHeight;
        Intrinsics.checkNotNullParameter(toolbarActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "$this_addLiftOnScroll");
        // Acts only while navigation is shown and lift-on-scroll is off. canScrollVertically(-1)
        // is true once the view has scrolled away from its top, so at the top the app bar is set
        // unselected.
        if (toolbarActivity.shouldShowNavigation() && !toolbarActivity.isLiftOnScroll()) {
            toolbarActivity.setAppBarSelected(view.canScrollVertically(-1));
        }
    }
}
