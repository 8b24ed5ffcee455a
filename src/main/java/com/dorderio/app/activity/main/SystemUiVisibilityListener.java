/*
 * Forwards system UI visibility changes to the viewer screen: while it is resumed the change is
 * handled at once, otherwise a layout-change listener goes on the window's decor view with two
 * callbacks bound to the screen.
 */
package com.dorderio.app.activity.main;

import android.view.View;
import android.view.Window;

import com.dorderio.core.util.LayoutChangesKt;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final ViewerActivity viewer;

    public SystemUiVisibilityListener(ViewerActivity viewer) {
        this.viewer = viewer;
    }

    @Override public final void onSystemUiVisibilityChange(int visibility) {
        ViewerActivity viewerActivity = this.viewer;
        if (viewerActivity.isResumed)
            viewerActivity.handleSystemUiChange(visibility);
        else {
            Window window = viewerActivity.getWindow();
            // With no window or decor view the change is dropped.
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    LayoutChangesKt.doOnLayoutChange(decorView, new ViewerActivity$onCreate$3$1(viewerActivity), false,
                            new ViewerActivity$onCreate$3$2(viewerActivity), 2);
                }
            }
        }
    }
}
