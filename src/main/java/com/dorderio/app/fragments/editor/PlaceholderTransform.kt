package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

/**
 * Adds a placeholder-mode crop transformation, with both flip flags false, to a Picasso request.
 * Background elements get no transformation.
 */
class PlaceholderTransform(val item: EditorElement, val holder: Layers.ViewHolder) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        if (item.type != ElementType.background) {
            // A null result from createCropTransformation leaves the request unchanged.
            holder.createCropTransformation(item, false, false, placeholder = true)?.let {
                creator.transform(it)
            }
        }
    }
}
