/*
 * Long-click listener that shows a tooltip anchored at the stored view, not the clicked one. It
 * resolves the string resource on each click and reports the click as handled when showTooltip
 * returns true.
 */
package app.search;

import android.view.View;

import app.util.ThemeUtils;

import com.dorderio.core.util.ToasterKt;

public final class ResourceToastListener implements View.OnLongClickListener {
    public final View view;
    public final int messageResId;

    @Override
    public final boolean onLongClick(View v) {
        return ToasterKt.showTooltip(view, ThemeUtils.getString(messageResId));
    }

    public ResourceToastListener(int messageResId, View view) {
        this.view = view;
        this.messageResId = messageResId;
    }
}
