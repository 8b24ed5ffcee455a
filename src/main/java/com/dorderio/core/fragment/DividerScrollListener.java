/*
 * On each scroll of a RecyclerFragment's list, updates the title divider found by id in the
 * fragment's view; the scroll deltas are not used.
 */
package com.dorderio.core.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DividerScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerFragment<?> screen;

    public DividerScrollListener(RecyclerFragment<?> recyclerFragment) {
        this.screen = recyclerFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // A direction of -1 tests upward scrolling, so this is true once the list has moved off
        // its top and false at the very top.
        boolean zCanScrollVertically = recyclerView.canScrollVertically(-1);
        RecyclerFragment<?> recyclerFragment = this.screen;
        int dividerId = ViewIds.vDividerTitle;
        // If the fragment's view is gone, no divider is found and nothing changes.
        View rootView = recyclerFragment.getView();
        View foundView = rootView != null ? rootView.findViewById(dividerId) : null;
        View divider = foundView instanceof View ? foundView : null;
        if (divider != null && divider.getId() == dividerId) {
            // A dedicated divider is shown only while the list is scrolled away from the top
            divider.setVisibility(zCanScrollVertically ? View.VISIBLE : View.INVISIBLE);
        } else if (divider != null) {
            divider.setElevation(zCanScrollVertically ? ThemeUtils.getToolbarElevation() : 0.0f);
        }
    }
}
