/*
 * Cleans up a toolbar's scroll tracking once the watched view leaves its window, then unregisters
 * itself, so the cleanup runs once per registration.
 */
package app.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dorderio.core.activity.ToolbarActivity;
import kotlin.jvm.internal.Intrinsics;


public final class ToolbarDetachListener implements View.OnAttachStateChangeListener {

    public final ToolbarActivity activity;

    public ToolbarDetachListener(ToolbarActivity toolbarActivity) {
        this.activity = toolbarActivity;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        ToolbarActivity toolbarActivity = this.activity;
        // Throws NullPointerException for a null activity before any state changes.
        toolbarActivity.getClass();
        toolbarActivity.refreshToolbarState();
        // The observer is taken from the detaching view, so the lift listener is removed only from
        // that view's tree; a null listener is skipped.
        ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = toolbarActivity.getLiftScrollListener();
        if (onScrollChangedListener != null) {
            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
        }
        v.removeOnAttachStateChangeListener(this);
    }
}
