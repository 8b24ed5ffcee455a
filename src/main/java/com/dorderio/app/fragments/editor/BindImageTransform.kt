package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.squareup.picasso.RequestCreator

/**
 * Sets up a Picasso request for an element image: it resizes and centers the image, then adds a
 * crop transformation for every element that is not a background.
 */
class BindImageTransform(val holder: Layers.ViewHolder, val item: EditorElement) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        // The box is the holder's available width by the screen height, and centerInside keeps the
        // whole image inside it. The cast fails if the recycler's fragment is not a
        // ScreenFragment.
        creator.resize(holder.availableWidth.toInt(), (recycler.fragment as ScreenFragment).screenSize.y).centerInside()

        if (item.type != ElementType.background) {
            holder.createCropTransformation(item)?.let { creator.transform(it) }
        }
    }
}
