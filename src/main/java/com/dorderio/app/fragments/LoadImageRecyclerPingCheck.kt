/*
 * Polling guard that returns true only while the holder is attached to a live Schedule fragment at
 * the original position; the URL is ignored.
 */
package com.dorderio.app.fragments

import app.search.FragmentUtils
import com.dorderio.app.fragments.Schedule.ViewHolder

class LoadImageRecyclerPingCheck(
  private val position: Int
) : (ViewHolder, String) -> Boolean {

  override fun invoke(rvh: ViewHolder, thumbUrl: String): Boolean {
    rvh.recycler?.let { r ->
      r.fragment?.let { schedule ->
        return FragmentUtils.isAlive(schedule) && rvh.recyclerPosition == position // Not deleted/recycled
      }
    }

    return false
  }
}
