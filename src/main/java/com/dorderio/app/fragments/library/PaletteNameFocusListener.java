/*
 * Saves a palette's new name when its name field loses focus. The trimmed text is compared with
 * the palette's current name, and only a non-empty, changed name leads to a save. The new name is
 * set on a clone of the palette, whose JSON becomes the body of a PATCH to the palette's path
 * under the given endpoint, while the holder shows progress and the field is made unfocusable.
 * PaletteRenameHandler takes the reply along with the palette, the new name, the holder, the
 * fragment and the field.
 */
package com.dorderio.app.fragments.library;

import app.resources.EnvironmentConfig;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.model.BrandKitPalette;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.EditTextWithOnBack;
import com.dorderio.core.util.HelpersKt;

import analytics.Analytics;
import okhttp3.RequestBody;
import app.model.BrandKitAsset;

public final class PaletteNameFocusListener implements View.OnFocusChangeListener {
    public final EditTextWithOnBack $etName;
    public final String $endpoint;
    public final BrandKitPalette $palette;
    public final BrandKitContext $context;
    public final BrandKitElementsWithPlaceholders this$0;
    public final BrandKitElementsWithPlaceholders.PalettesViewHolder this$1;

    public PaletteNameFocusListener(EditTextWithOnBack editTextWithOnBack, BrandKitPalette brandKitPalette, BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder, BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders, String endpoint, BrandKitContext brandKitContext) {
        this.$etName = editTextWithOnBack;
        this.$palette = brandKitPalette;
        this.this$1 = palettesViewHolder;
        this.this$0 = brandKitElementsWithPlaceholders;
        this.$endpoint = endpoint;
        this.$context = brandKitContext;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        EditTextWithOnBack editTextWithOnBack = this.$etName;
        BrandKitPalette brandKitPalette = this.$palette;
        BrandKitElementsWithPlaceholders.PalettesViewHolder palettesViewHolder = this.this$1;
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.this$0;
        String endpoint = this.$endpoint;
        BrandKitContext brandKitContext = this.$context;
        String trimmedText = HelpersKt.trimmedText(editTextWithOnBack);
        // Gaining focus, an empty field or an unchanged name skips the request; for example "
        // Blues " trims to "Blues", which against a palette already named "Blues" sends nothing.
        if (!hasFocus && !trimmedText.equals(brandKitPalette.name) && trimmedText.length() > 0) {
            // Progress is shown and the field made unfocusable before the request is built.
            palettesViewHolder.setProgressShown(true, false);
            HelpersKt.setFocusableState(editTextWithOnBack, false);
            Analytics.INSTANCE.logEventSimple("Update library palette", true, true);
            // The name is set only on the object returned by clone(), and that object alone is
            // serialized into the request body.
            BrandKitAsset clone = brandKitPalette.clone();
            clone.name = trimmedText;
            RequestBody body = UtilsKt.toRequestPayload(clone.toJson());
            Object client = FirestarterK.client;
            FragmentActivity activity = brandKitElementsWithPlaceholders.getActivity();
            // The path is the endpoint, a slash and the palette id, so an endpoint "palettes" and
            // id "abc" give "palettes/abc".
            String path = endpoint + '/' + brandKitPalette.id;
            BrandKitContext.Companion companion = BrandKitContext.Companion;
            String apiUrl = EnvironmentConfig.getApiUrl();
            MethodType methodType = MethodType.PATCH;
            PaletteRenameHandler callback = new PaletteRenameHandler(brandKitPalette, trimmedText, palettesViewHolder, brandKitElementsWithPlaceholders, editTextWithOnBack);
            // 4016: bit mask of the arguments left at their defaults
            new FirestarterK<>(activity, path, body, apiUrl, false, false, methodType, false, false, false, false, null, callback, 4016);
        }
    }
}
