/*
 * Adapts the render path's request callback: the shared modification runs only when the holder's
 * recycler is a PageOrder that FragmentUtils reports as attached; otherwise the request is left
 * unchanged.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import app.search.FragmentUtils
import app.model.DesignPage

class BindCreatorCallback(private val holder: PageOrder.ViewHolder, private val modification: (Recycler<DesignPage>, RequestCreator, Boolean) -> Unit) : (RequestCreator, Boolean) -> Unit {
    override fun invoke(creator: RequestCreator, isUrlAvailable: Boolean) {
        (holder.recycler as? PageOrder)?.takeIf { FragmentUtils.isAttached(it) }?.let { order -> modification(order, creator, isUrlAvailable) }
    }
}
