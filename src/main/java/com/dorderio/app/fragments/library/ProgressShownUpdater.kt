/*
 * When invoked, fades in and shows the progress view only if progress is still flagged and the
 * host is active. If work has already cleared progressShown by then, nothing appears.
 */
package com.dorderio.app.fragments.library

import android.view.View
import com.dorderio.core.base.fadeIn
import com.dorderio.core.util.setVisibilityAnimated
import ui.isActive
import app.model.BrandKitAsset

class ProgressShownUpdater(
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : () -> Unit {

    override fun invoke() {
        if (holder.progressShown && placeholders.isActive()) {
            holder.progressView.fadeIn()
            holder.progressView.setVisibilityAnimated(View.VISIBLE)
        }
    }

}
