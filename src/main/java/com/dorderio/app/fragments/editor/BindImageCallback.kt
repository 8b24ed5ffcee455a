/*
 * Adapts the URL path's request callback to the shared modification by passing whether the page's
 * designId is in the PageOrder's readyPageIds.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import app.model.DesignPage

class BindImageCallback(private val modification: (Recycler<DesignPage>, RequestCreator, Boolean) -> Unit, private val item: DesignPage) : (Recycler<DesignPage>, RequestCreator) -> Unit {
    override fun invoke(order: Recycler<DesignPage>, modifications: RequestCreator) {
        // The plain cast throws if order is not a PageOrder.
        modification(order, modifications, (order as PageOrder).readyPageIds.contains(item.designId))
    }
}
