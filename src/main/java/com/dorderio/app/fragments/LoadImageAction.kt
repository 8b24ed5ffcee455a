/*
 * Starts loading a post's thumbnail into a schedule row: it sizes a blank placeholder from the
 * post's dimensions, shows it at once, then schedules LoadImageDelayedAction to run after the
 * given delay.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.BitmapDrawable
import app.model.ScheduledPost
import app.util.ThemeUtils
import com.dorderio.app.fragments.Schedule.ViewHolder
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.bitmapDrawableFor
import com.dorderio.app.utilities.scaledSizeFor
import com.dorderio.core.base.runDelayed

class LoadImageAction(
  private val item: ScheduledPost,
  private val schedule: Schedule,
  private val holder: ViewHolder,
  private val delay: Long,
  private val position: Int,
  private val shouldIgnoreCache: Boolean,
  private val pingOnFailure: Boolean
) : () -> Unit {

  override fun invoke() {
    // Null when the post has no dimensions; otherwise the size is scaled to fit within 104 dp
    // converted to pixels.
    val scaledPostSize: Size? = item.dimensions?.let { dimensions ->
      schedule.scaledSizeFor(
        Size(dimensions.width.toFloat(), dimensions.height.toFloat()),
        maxSize = ThemeUtils.dpToPxInt(104)
      )
    }

    val blankDrawable: BitmapDrawable? = scaledPostSize?.let { bitmapDrawableFor(schedule.context, it, null) }

    blankDrawable?.let(holder.image::setImageDrawable)
    // The placeholder and size are handed on so the later request can reuse them.
    runDelayed(delay, LoadImageDelayedAction(holder, position, item, shouldIgnoreCache, scaledPostSize, blankDrawable, pingOnFailure))
  }
}
