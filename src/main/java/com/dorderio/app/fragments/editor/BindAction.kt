/*
 * Binds one page thumbnail into a page-order view holder when invoked. It first paints the preview
 * card with the loading colour, then loads the image in one of two ways. A renderable project is
 * drawn locally through RenderHelper; any other project is fetched by thumbnail URL. Both ways
 * apply the same BindModification to the image request, and the URL path also passes
 * BindImageResultCallback to react to the outcome.
 */
package com.dorderio.app.fragments.editor

import android.annotation.SuppressLint
import com.dorderio.app.utilities.RenderSize
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.dynamic.RenderHelper
import com.squareup.picasso.RequestCreator
import app.model.DesignPage
import app.util.ThemeUtils

class BindAction(
    private val holder: PageOrder.ViewHolder,
    private val order: PageOrder,
    private val position: Int,
    private val item: DesignPage,
) : () -> Unit {
    @SuppressLint("CheckResult")
    override fun invoke() {
        // Request modification shared by both image loading paths
        val modification: (Recycler<DesignPage>, RequestCreator, Boolean) -> Unit = BindModification(order, item)

        holder.previewCard.setCardBackgroundColor(ThemeUtils.getFragmentColor(order, R.color.image_loading_background))

        if (order.project.isRenderable)
            RenderHelper.renderPage(
                order.activity ?: return,
                order.project,
                holder.pageImage,
                RenderSize.SMALL,
                modification = BindCreatorCallback(holder, modification)
            )
        else {
            val url = item.getThumbnailUrlForSize("/344/")
            holder.loadImage(
                url,
                holder.pageImage,
                null,
                holder,
                BindImageCallback(modification, item),
                BindImageResultCallback(position, item)
            )
        }
    }
}
