package com.dorderio.app.fragments.library;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;

import app.model.TextAsset;

/**
 * Popup menu for one brand kit text: delete, edit its default content, or rename.
 */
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
        // Position is kept so a rename can refresh the right row.
        int typeItem = BrandKitTexts.TYPE_ITEM;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.delete) {
            if (itemId != R.id.edit) {
                if (itemId == R.id.edit_name) {
                    brandKitTexts.editName(position, brandKitText);
                }
            } else {
                // 147456: multi-line text input with capitalised sentences
                AppCompatDialogsKt.showEditTextDialogRes(brandKitTexts, R.string.default_content, R.string.enter_your_text_here, brandKitText.defaultContent, 147456, null, new BrandKitTexts$editContent$1(brandKitText, brandKitTexts));
            }
        } else {
            // Delete needs only the item, not its position.
            brandKitTexts.deleteItem(brandKitText);
        }
        return true;
    }
}
