/*
 * Runs after the delay to issue the actual thumbnail request, but only if the row is still
 * attached to a live Schedule fragment and still shows the same position.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.BitmapDrawable
import app.model.ScheduledPost
import app.search.FragmentUtils
import com.dorderio.app.fragments.Schedule.ViewHolder
import com.dorderio.app.model.Size

class LoadImageDelayedAction(
  private val holder: ViewHolder,
  private val position: Int,
  private val item: ScheduledPost,
  private val shouldIgnoreCache: Boolean,
  private val scaledPostSize: Size?,
  private val blankDrawable: BitmapDrawable?,
  private val pingOnFailure: Boolean
) : () -> Unit {

  override fun invoke() {
    holder.recycler?.let { r -> // View hasn't been deleted or recycled
      r.fragment?.let { schedule -> // Fragment is alive
        if (!FragmentUtils.isAlive(schedule) || holder.recyclerPosition != position) return@let // Didn't get deleted/recycled in the meantime

        // Failed loads go to LoadImageOnFailureCallback, which may poll for the thumbnail.
        holder.loadImage(
          path = item.thumbnailUrl,
          target = holder.image,
          tag = null,
          data = holder,
          resize = LoadImageCreatorLambda(shouldIgnoreCache, item, scaledPostSize, blankDrawable, pingOnFailure),
          callback = LoadImageOnFailureCallback(pingOnFailure, position, blankDrawable, item)
        )
      }
    }
  }
}
