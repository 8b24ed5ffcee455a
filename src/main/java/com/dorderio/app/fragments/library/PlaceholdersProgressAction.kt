/*
 * Fades in the holder's progress view, but only if progress is still requested and the fragment is
 * visible.
 */
package com.dorderio.app.fragments.library

import android.view.View
import app.model.BrandKitAsset
import com.dorderio.core.base.fadeIn
import com.dorderio.core.util.setVisibilityAnimated
import app.search.FragmentUtils

internal class PlaceholdersProgressAction(
    private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : () -> Unit {
    override fun invoke() {
        // progressShown is checked when this runs, so the fade is skipped if progress was hidden
        // before then.
        if (holder.progressShown && FragmentUtils.isVisibleFragment(placeholders)) {
            holder.progressView.fadeIn()
            holder.progressView.setVisibilityAnimated(View.VISIBLE)
        }
    }
}
