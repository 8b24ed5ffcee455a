/*
 * Handles a long press on a placeholder by showing an access dialog or by loading content for the
 * placeholder's key through the fragment's brand kit context. While loading, the holder shows
 * progress, and a PlaceholdersPickActionNoFlow gets the holder, fragment, key and pressed view.
 */
package com.dorderio.app.fragments.library;

import android.view.View;

import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;

public final class PlaceholderLongClickListener implements View.OnLongClickListener {
    public final String $key;
    public final BrandKitElementsWithPlaceholders this$0;
    public final BrandKitElementsWithPlaceholders.PlaceholdersViewHolder this$1;

    public PlaceholderLongClickListener(BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders, BrandKitElementsWithPlaceholders.PlaceholdersViewHolder placeholdersViewHolder, String key) {
        this.this$0 = brandKitElementsWithPlaceholders;
        this.this$1 = placeholdersViewHolder;
        this.$key = key;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.this$0;
        BrandKitElementsWithPlaceholders.PlaceholdersViewHolder placeholdersViewHolder = this.this$1;
        String key = this.$key;
        // The branch tests the negation of isNotLoggedIn: when that call returns false the access
        // dialog is shown with argument 3, and only when it returns true is the content loaded.
        if (!UsageKt.isNotLoggedIn()) {
            UtilsKt.showAccessDialog(brandKitElementsWithPlaceholders, 3);
        } else {
            placeholdersViewHolder.setProgressShown(true, true);
            // withContent receives the key, the current activity and the action to run.
            brandKitElementsWithPlaceholders.getBrandKitContext().withContent(key, brandKitElementsWithPlaceholders.getActivity(), new PlaceholdersPickActionNoFlow(placeholdersViewHolder, brandKitElementsWithPlaceholders, key, view));
        }
        // The long press is always consumed, so no click follows it.
        return true;
    }
}
