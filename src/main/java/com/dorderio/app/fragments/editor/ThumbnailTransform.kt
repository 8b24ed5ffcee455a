/*
 * Sets up a Picasso thumbnail request: it resizes to the holder's width by the screen height,
 * centers the image inside, and applies noCache. For non-background elements it then adds a crop
 * transformation built from the element's state compared against ThumbState.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.noCache
import com.squareup.picasso.RequestCreator
import app.model.ThumbState

class ThumbnailTransform(
        private val holder: Layers.ViewHolder,
        private val item: EditorElement,
        private val state: ThumbState,
        private val layers: Layers
) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        creator.resize(holder.availableWidth.toInt(), (recycler.fragment as ScreenFragment).screenSize.y).centerInside().noCache()

        if (item.type != ElementType.background) {
            // The flip flags come from ThumbState comparing its own flips with the element's
            // current ones.
            val horizontalFlip = state.differsHorizontalFlip(item.flippedHorizontally)
            val verticalFlip = state.differsVerticalFlip(item.flippedVertically)
            // The rotation uses the cumulative rotation that Layers computes for the item, not
            // just the item's own rotation field.
            val rotation = state.subtractRotation(layers.cumulativeRotation(item))

            holder.createCropTransformation(item, horizontalFlip, verticalFlip, rotation)?.let {
                creator.transform(it)
            }
        }
    }
}
