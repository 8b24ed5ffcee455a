/*
 * Opens the details of a brand kit field when its view is tapped: the field is found by looking
 * the tapped view up in the holder's fieldViews map, and the action is handed to the holder's
 * runWithFields.
 */
package com.dorderio.app.fragments.library;

import android.view.View;

import com.dorderio.app.model.BrandKitField;

public final class BrandKitFieldClickListener implements View.OnClickListener {
    public final BrandKitElementsWithPlaceholders $fragment;
    public final BrandKitElementsWithPlaceholders.FieldsViewHolder this$0;

    public BrandKitFieldClickListener(BrandKitElementsWithPlaceholders.FieldsViewHolder fieldsViewHolder, BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders) {
        this.this$0 = fieldsViewHolder;
        this.$fragment = brandKitElementsWithPlaceholders;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrandKitElementsWithPlaceholders.FieldsViewHolder fieldsViewHolder = this.this$0;
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.$fragment;
        // fieldViews maps each bound view to its field; a view that is not in the map ends the tap
        // with no effect.
        BrandKitField brandKitField = (BrandKitField) fieldsViewHolder.fieldViews.get(view);
        if (brandKitField == null) {
            return;
        }
        // Editing goes ahead only with brand kit access (checkAccess); fields are then loaded
        // via runWithFields before the action runs.
        if (brandKitElementsWithPlaceholders.checkAccess("Brand Kit Fields", true)) {
            // FieldDetailsHandler gets the fragment, the field, the holder and the tapped view,
            // and runWithFields is called with false as its first argument.
            fieldsViewHolder.runWithFields(false, new FieldDetailsHandler(brandKitElementsWithPlaceholders, brandKitField, fieldsViewHolder, view));
        }
    }
}
