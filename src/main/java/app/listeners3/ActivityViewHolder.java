/*
 * Recycler item holder bound to the given RecyclerActivity instance through its inner-class
 * constructor.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.core.activity.RecyclerActivity;

public final class ActivityViewHolder extends RecyclerActivity.ItemHolder {
    public ActivityViewHolder(RecyclerActivity recyclerActivity, View view) {
        recyclerActivity.super(view);
    }
}
