/*
 * Handles a tap on one palette color slot. An empty slot stores the palette on the view holder and
 * starts ColorPickerActivity for a result with request code 9103. A filled slot only shows its hex
 * string outside selection mode. In selection mode, if checkAccess passes, it opens a copy, edit
 * and remove menu. Picks from that menu go to PalettePopupMenuListener, which gets the same
 * holder, fragment, color, palette and index.
 */
package app.fragments;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.activity.main.ColorPickerActivity;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.fragments.library.BrandKitElements;
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders;
import com.dorderio.app.fragments.library.PalettePopupMenuListener;
import com.dorderio.app.model.BrandKitPalette;
import com.dorderio.certificates.R;

import kotlin.Pair;
import app.menu.TintedPopupMenu;
import app.model.BrandKitColor;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;

public final class PaletteColorClickListener implements View.OnClickListener {
    public final BrandKitColor color;

    public final BrandKitElementsWithPlaceholders fragment;

    public final BrandKitElementsWithPlaceholders.PalettesViewHolder holder;

    public final BrandKitPalette palette;

    /**
     * Position of the slot in the palette, sent to the picker as the "item" extra; it may be null.
     */
    public final Integer index;

    public PaletteColorClickListener(BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder, BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders, BrandKitColor brandKitColor, BrandKitPalette brandKitPalette, Integer num) {
        this.color = brandKitColor;
        this.fragment = brandKitElementsWithPlaceholders;
        this.holder = palettesViewHolder;
        this.palette = brandKitPalette;
        this.index = num;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.fragment;
        BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder = this.holder;
        BrandKitPalette brandKitPalette = this.palette;
        Integer num = this.index;
        BrandKitColor brandKitColor = this.color;
        if (brandKitColor == null) {
            // No color yet: open the color picker to add one to this palette
            brandKitElementsWithPlaceholders.newColorName = "";
            palettesViewHolder.editedPalette = brandKitPalette;
            // The color is always null in this branch, so any color previously marked as edited on
            // the holder is cleared.
            palettesViewHolder.editedColor = brandKitColor;
            Pair[] pairArr = new Pair[4];
            pairArr[0] = new Pair<>("argShowBrandKitAndAddToRecent", Boolean.FALSE);
            pairArr[1] = new Pair<>("item", num);
            pairArr[2] = new Pair<>("argDisableNoColorOption", Boolean.TRUE);
            // The context goes as the enum's ordinal, so company fragments send
            // EDITOR_COMPANY_ASSETS and others EDITOR_USER_ASSETS; reordering BrandKitContext
            // constants changes the number sent.
            pairArr[3] = new Pair<>("argBrandKitContext", Integer.valueOf((brandKitElementsWithPlaceholders.getBrandKitContext().isCompany() ? BrandKitContext.EDITOR_COMPANY_ASSETS : BrandKitContext.EDITOR_USER_ASSETS).ordinal()));
            FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
            brandKitElementsWithPlaceholders.startActivityForResult(activity != null ? AnkoInternals.createIntent(activity, ColorPickerActivity.class, pairArr) : null, 9103);
            return;
        }
        // Outside color selection mode a tap on a color hands its hex string to ToastsKt.toast and shows
        // no menu.
        if (!brandKitElementsWithPlaceholders.selectBrandKitColors) {
            FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
            if (activity != null) {
                ToastsKt.toast(activity, brandKitColor.hexColor);
            }
            return;
        }
        // If access to "Brand Kit Palettes" is refused, the tap shows nothing.
        if (brandKitElementsWithPlaceholders.checkAccess("Brand Kit Palettes", false)) {
            FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
            if (activity != null) {
                TintedPopupMenu tintedPopupMenu = new TintedPopupMenu(activity, v);
                Pair[] pairArr = new Pair[2];
                pairArr[0] = new Pair<>(Integer.valueOf(R.id.edit), Integer.valueOf(com.stripe.android.R.string.edit));
                pairArr[1] = new Pair<>(Integer.valueOf(R.id.delete), Integer.valueOf(com.stripe.android.R.string.remove));
                tintedPopupMenu.setTitleOverrides(pairArr);
                // Only the copy and delete icons are tinted.
                tintedPopupMenu.setTintedIconIds(new int[]{R.id.copy, R.id.delete});
                tintedPopupMenu.inflate(R.menu.brand_kit_color);
                MenuItem menuItemFindItem = tintedPopupMenu.getMenu().findItem(R.id.copy);
                if (menuItemFindItem != null) {
                    // The copy entry shows the color's hex string as its title.
                    menuItemFindItem.setTitle(brandKitColor.hexColor);
                }
                tintedPopupMenu.setOnMenuItemClickListener(new PalettePopupMenuListener(palettesViewHolder, brandKitElementsWithPlaceholders, brandKitColor, brandKitPalette, num));
                tintedPopupMenu.show();
            }
        }
    }
}
