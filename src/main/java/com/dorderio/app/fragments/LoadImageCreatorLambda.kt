/*
 * Configures a Picasso request for a schedule thumbnail in three steps: cache policy, then target
 * size with a placeholder, then a rounded-corner transform.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.BitmapDrawable
import app.billing2.RoundedBitmapTransform
import app.model.ScheduledPost
import app.util.ThemeUtils
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.noCache
import com.dorderio.core.util.noCacheIfInvalidated
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToCellSize
import com.dorderio.core.util.resizeToFloatSize
import com.squareup.picasso.RequestCreator

class LoadImageCreatorLambda(
  private val shouldIgnoreCache: Boolean,
  private val item: ScheduledPost,
  private val scaledPostSize: Size?,
  private val blankDrawable: BitmapDrawable?,
  private val pingOnFailure: Boolean
) : (Recycler<*>, RequestCreator) -> Unit {

  override fun invoke(r: Recycler<*>, creator: RequestCreator) {
    // A forced reload skips the cache; otherwise noCacheIfInvalidated decides from the thumbnail
    // URL.
    if (shouldIgnoreCache)
      creator.noCache()
    else
      creator.noCacheIfInvalidated(item.thumbnailUrl)

    // A known size with both sides above zero resizes exactly and sets the blank placeholder,
    // passing pingOnFailure negated as placeholderOrBrokenImage's flag. Otherwise the image is
    // sized relative to the recycler at 104 dp.
    scaledPostSize?.takeIf { it.width > 0f && it.height > 0f }?.let { size ->
      creator.resizeToFloatSize(size.width, size.height).placeholderOrBrokenImage(blankDrawable, !pingOnFailure)
    } ?: creator.resizeToCellSize(v = r, relativeWidth = ThemeUtils.dpToPxInt(104))

    creator.transform(RoundedBitmapTransform(ThemeUtils.dpToPxInt(6), 0f, 0f, 2 or 4))
  }
}
