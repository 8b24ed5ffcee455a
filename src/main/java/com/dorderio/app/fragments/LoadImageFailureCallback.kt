/*
 * Handles the result of polling for a thumbnail: on success it rebinds the row's image, otherwise
 * it restores the earlier drawable.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.Drawable
import app.model.ScheduledPost
import com.dorderio.app.fragments.Schedule.ViewHolder
import java.lang.ref.WeakReference

class LoadImageFailureCallback(
  private val position: Int,
  private val item: ScheduledPost,
  private val failureDrawable: WeakReference<Drawable?>
) : (ViewHolder, Boolean) -> Unit {

  override fun invoke(rvh: ViewHolder, success: Boolean) {
    // Both branches act only while the holder is still at the same position.
    if (success && rvh.recyclerPosition == position)
      rvh.bindImage(position, item)
    else if (rvh.recyclerPosition == position)
      failureDrawable.get()?.let {
        rvh.image.setImageDrawable(it)
      }
  }
}
