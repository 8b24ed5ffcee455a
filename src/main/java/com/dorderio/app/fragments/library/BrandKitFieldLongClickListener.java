/*
 * Starts the edit flow for a brand kit field on long press, finding the field from the pressed
 * view in the holder's fieldViews map and passing it, with the fragment, holder and view, to
 * runWithFields through a FieldDetailsEditHandler.
 */
package com.dorderio.app.fragments.library;

import android.view.View;

import com.dorderio.app.model.BrandKitField;

/**
 * Long press on a brand kit field view; unlike the tap, no access check is made here.
 */
public final class BrandKitFieldLongClickListener implements View.OnLongClickListener {
    public final BrandKitElementsWithPlaceholders $fragment;
    public final BrandKitElementsWithPlaceholders.FieldsViewHolder this$0;

    public BrandKitFieldLongClickListener(BrandKitElementsWithPlaceholders.FieldsViewHolder fieldsViewHolder, BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders) {
        this.this$0 = fieldsViewHolder;
        this.$fragment = brandKitElementsWithPlaceholders;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        BrandKitElementsWithPlaceholders.FieldsViewHolder fieldsViewHolder = this.this$0;
        BrandKitElementsWithPlaceholders brandKitElementsWithPlaceholders = this.$fragment;
        BrandKitField brandKitField = (BrandKitField) fieldsViewHolder.fieldViews.get(view);
        // A view missing from fieldViews does nothing, yet the press is still reported as
        // consumed.
        if (brandKitField != null) {
            fieldsViewHolder.runWithFields(false, new FieldDetailsEditHandler(brandKitElementsWithPlaceholders, brandKitField, fieldsViewHolder, view));
            return true;
        }
        // Returning true on both paths consumes the long press, so Android does not also fire the
        // view's click listener afterwards.
        return true;
    }
}
