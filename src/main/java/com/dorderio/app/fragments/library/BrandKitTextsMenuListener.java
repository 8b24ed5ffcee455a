/*
 * Dispatches a brand kit text's popup menu choice to its BrandKitTexts fragment: delete removes
 * the asset, edit opens its content, and edit-name renames it using the list position captured
 * when the listener was built.
 */
package com.dorderio.app.fragments.library;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dorderio.certificates.R;

import app.model.TextAsset;

public final class BrandKitTextsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TextAsset $item;
    public final int $position;
    public final BrandKitTexts this$0;

    public BrandKitTextsMenuListener(BrandKitTexts brandKitTexts, TextAsset brandKitText, int position) {
        this.this$0 = brandKitTexts;
        this.$item = brandKitText;
        this.$position = position;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BrandKitTexts brandKitTexts = this.this$0;
        TextAsset brandKitText = this.$item;
        int position = this.$position;
        int itemId = menuItem.getItemId();
        // The ids are checked in turn, delete first, then edit, then edit-name; an id matching
        // none of them leads to no action.
        if (itemId != R.id.delete) {
            if (itemId != R.id.edit) {
                if (itemId == R.id.edit_name) {
                    brandKitTexts.editName(brandKitText, position);
                }
            } else {
                brandKitTexts.editContent(brandKitText);
            }
        } else {
            brandKitTexts.removeAsset(brandKitText);
        }
        // True is returned for every id, so the menu click always counts as handled.
        return true;
    }
}
