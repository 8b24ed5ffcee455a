/*
 * Handles the popup menu on a color inside a brand kit palette. Copy puts the color's hex string
 * on the clipboard. Delete shows progress, logs an event naming the color's paletteId and sends a
 * DELETE for the color to the holder's endpoint, with PaletteRemoveHandler taking the reply. Edit
 * clears the fragment's query, sets editedPalette and editedColor on the holder, and opens
 * ColorPickerActivity from the fragment for a result.
 */
package com.dorderio.app.fragments.library;

import app.resources.EnvironmentConfig;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.activity.main.ColorPickerActivity;
import com.dorderio.app.model.BrandKitPalette;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.certificates.R;

import java.util.Arrays;

import kotlin.Pair;

import analytics.Analytics;
import app.model.BrandKitColor;
import com.dorderio.core.util.FragmentArgs;

public final class PalettePopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final BrandKitElementsWithPlaceholders $fragment;
    public final BrandKitColor $item;
    public final Integer $itemId;
    public final BrandKitPalette $palette;
    public final BrandKitElementsWithPlaceholders.PalettesViewHolder this$0;

    public PalettePopupMenuListener(BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder, BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders, BrandKitColor brandKitColor, BrandKitPalette brandKitPalette, Integer itemId) {
        this.this$0 = palettesViewHolder;
        this.$fragment = brandKitElementsWithPlaceholders;
        this.$item = brandKitColor;
        this.$palette = brandKitPalette;
        this.$itemId = itemId;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.$fragment;
        BrandKitColor brandKitColor = this.$item;
        BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder = this.this$0;
        BrandKitPalette brandKitPalette = this.$palette;
        Integer colorItemId = this.$itemId;
        int itemId = menuItem.getItemId();
        // Copy is checked first, then delete, then edit; any other id does nothing.
        if (itemId != R.id.copy) {
            if (itemId == R.id.delete) {
                palettesViewHolder.setProgressShown(true, false);
                Analytics.INSTANCE.logEventSimple("Remove library " + brandKitColor.paletteId, true, true);
                Object client = FirestarterK.client;
                FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
                // The color's own id ends the DELETE path, giving the holder's endpoint, a slash
                // and that id.
                String path = palettesViewHolder.getEndpoint() + "/" + brandKitColor.id;
                String apiUrl = EnvironmentConfig.getApiUrl();
                MethodType methodType = MethodType.DELETE;
                PaletteRemoveHandler callback = new PaletteRemoveHandler(brandKitPalette, brandKitColor, brandKitElementsWithPlaceholders, palettesViewHolder);
                // 4020: bit mask of the arguments left at their defaults
                new FirestarterK<>(activity, path, null, apiUrl, false, false, methodType, false, false, false, false, null, callback, 4020);
            } else if (itemId == R.id.edit) {
                // The query is reset to an empty string and the palette and color are set on the
                // holder before the picker is opened.
                brandKitElementsWithPlaceholders.setQuery("");
                palettesViewHolder.editedPalette = brandKitPalette;
                palettesViewHolder.editedColor = brandKitColor;
                // Four extras go to the picker: the brand kit and add-to-recent flag off, the
                // color's item id (an Integer that may be null), the no-color option disabled, and
                // the brand kit context as an enum ordinal.
                Pair[] pairs = new Pair[4];
                pairs[0] = new Pair("argShowBrandKitAndAddToRecent", Boolean.FALSE);
                pairs[1] = new Pair("item", colorItemId);
                pairs[2] = new Pair("argDisableNoColorOption", Boolean.TRUE);
                // EDITOR_COMPANY_ASSETS is chosen when the fragment's context reports isCompany,
                // otherwise EDITOR_USER_ASSETS; the receiver gets only the ordinal and must map it
                // back to BrandKitContext.
                pairs[3] = new Pair("argBrandKitContext", Integer.valueOf((brandKitElementsWithPlaceholders.getBrandKitContext().isCompany() ? BrandKitContext.EDITOR_COMPANY_ASSETS : BrandKitContext.EDITOR_USER_ASSETS).ordinal()));
                Pair[] extras = Arrays.copyOf(pairs, 4);
                FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
                // createIntent builds the intent for ColorPickerActivity with the pairs as extras.
                Intent intent = activity != null ? FragmentArgs.createIntent(activity, ColorPickerActivity.class, Arrays.copyOf(extras, extras.length)) : null;
                // The picker's result comes back to the fragment's onActivityResult under request
                // code 9103.
                brandKitElementsWithPlaceholders.startActivityForResult(intent, 9103);
            }
        } else {
            FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
            if (activity != null) {
                FragmentArgs.copyToClipboard(activity, brandKitColor.hexColor);
            }
        }
        return true;
    }
}
