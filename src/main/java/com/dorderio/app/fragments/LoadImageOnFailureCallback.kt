/*
 * When a thumbnail fails to load and pinging is enabled, shows the blank placeholder and polls for
 * the image, handing the result to LoadImageFailureCallback.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.BitmapDrawable
import app.model.ScheduledPost
import app.search.FragmentUtils
import com.dorderio.app.fragments.Schedule.ViewHolder
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingAsync
import java.lang.ref.WeakReference

class LoadImageOnFailureCallback(
  private val pingOnFailure: Boolean,
  private val position: Int,
  private val blankDrawable: BitmapDrawable?,
  private val item: ScheduledPost
) : (ViewHolder, Boolean) -> Unit {

  override fun invoke(rvh: ViewHolder, success: Boolean) {
    if (!success && pingOnFailure) {
      rvh.recycler?.let { r -> // View hasn't been deleted or recycled
        r.fragment?.let { schedule -> // Fragment is alive
          if (FragmentUtils.isAlive(schedule) && rvh.recyclerPosition == position) { // Not deleted/recycled
            // The failed-load drawable is held weakly so it can be restored if polling fails,
            // without keeping it alive.
            val failureDrawable = WeakReference(rvh.image.drawable)

            rvh.image.setImageDrawable(blankDrawable)

            // LoadImageRecyclerPingCheck keeps each polling step tied to this row and position.
            pingForLinkThatIsGeneratingAsync(item.thumbnailUrl, rvh, 45, LoadImageRecyclerPingCheck(position), LoadImageFailureCallback(position, item, failureDrawable))
          }
        }
      }
    }
  }
}
