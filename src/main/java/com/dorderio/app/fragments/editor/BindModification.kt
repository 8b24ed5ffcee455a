package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.bindPageImage
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import app.model.DesignPage
import app.util.ThemeUtils

/**
 * Shared request setup for page thumbnails in both loading paths.
 */
class BindModification(private val order: PageOrder, private val item: DesignPage) : (Recycler<DesignPage>, RequestCreator, Boolean) -> Unit {
    override fun invoke(recycler: Recycler<DesignPage>, modifications: RequestCreator, isUrlAvailable: Boolean) {
        // When the project skips the cache, the image is neither read from nor stored on disk or in
        // memory, so an edited page is never shown stale.
        if (order.project.shouldSkipCache())
            modifications.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)

        bindPageImage(
            modifications,
            item,
            recycler,
            ThemeUtils.dpToPxInt(12),
            isUrlAvailable = isUrlAvailable
        )
    }
}
