/*
 * Handles a popup menu pick for one brand kit font: only the delete item calls the fragment's
 * delete with that font, and every pick returns true, so the menu treats it as consumed.
 */
package app.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dorderio.app.fragments.library.BrandKit;
import com.dorderio.app.model.BrandKitFont;
import com.dorderio.certificates.R;

public final class FontDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final BrandKit fragment;

    public final BrandKitFont font;

    public FontDeleteMenuListener(BrandKit brandKit, BrandKitFont brandKitFont) {
        this.fragment = brandKit;
        this.font = brandKitFont;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem it) {
        if (it.getItemId() == R.id.delete) {
            this.fragment.delete(this.font);
        }
        return true;
    }
}
