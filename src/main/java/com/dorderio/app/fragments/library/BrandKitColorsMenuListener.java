/*
 * Handles the choice made in a brand kit color's popup menu, acting on the one color and
 * BrandKitColors fragment captured at construction. Copy puts the color's hex string on the
 * clipboard, delete hands the color to the fragment, edit opens the color picker on the color's
 * code, and edit-name opens a text dialog whose entry goes to a BrandKitColors$onItemClick$1$1
 * built from the fragment and color.
 */
package com.dorderio.app.fragments.library;

import android.text.InputType;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;

import app.model.BrandKitColor;
import app.util.ThemeUtils;
import com.dorderio.core.util.FragmentArgs;

public final class BrandKitColorsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final BrandKitColor $item;
    public final BrandKitColors this$0;

    public BrandKitColorsMenuListener(BrandKitColors brandKitColors, BrandKitColor brandKitColor) {
        this.this$0 = brandKitColors;
        this.$item = brandKitColor;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BrandKitColors brandKitColors = this.this$0;
        BrandKitColor brandKitColor = this.$item;
        int noPosition = BrandKitColors.NO_POSITION;
        switch (menuItem.getItemId()) {
            case R.id.copy:
                // Copy and edit-name need the hosting activity; when getActivity returns null the
                // action is skipped with no message.
                FragmentActivity activity = brandKitColors.getActivity();
                if (activity != null) {
                    FragmentArgs.copyToClipboard(activity, brandKitColor.hexColor);
                    break;
                }
                break;
            case R.id.delete:
                brandKitColors.deleteItem(brandKitColor);
                break;
            case R.id.edit:
                // pendingColor and paletteForNewColor are set before the picker starts, so they
                // hold this color and no palette by the time the pick finishes.
                brandKitColors.pendingColor = brandKitColor;
                brandKitColors.paletteForNewColor = null;
                brandKitColors.startColorPicker(brandKitColor.colorCode);
                break;
            case R.id.edit_name:
                String title = brandKitColor.hexColor;
                String nameLabel = ThemeUtils.getString(R.string.name);
                String currentName = brandKitColor.name;
                BrandKitColors$onItemClick$1$1 onNameEntered = new BrandKitColors$onItemClick$1$1(brandKitColors, brandKitColor);
                FragmentActivity activity2 = brandKitColors.getActivity();
                if (activity2 != null) {
                    // The dialog is titled with the hex string, prefilled with the current name,
                    // and uses word capitalization for the input.
                    AppCompatDialogsKt.showEditTextDialog(activity2, title, nameLabel, null, currentName, InputType.TYPE_TEXT_FLAG_CAP_WORDS, null, onNameEntered);
                    break;
                }
                break;
        }
        // True is returned for every id, including ones matching no case, so the menu click always
        // counts as handled.
        return true;
    }
}
