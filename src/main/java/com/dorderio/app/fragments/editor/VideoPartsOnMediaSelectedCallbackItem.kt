/*
 * Matches only the part equal to currentItem; a null currentItem matches nothing.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart

internal class VideoPartsOnMediaSelectedCallbackItem(
  private val currentItem: VideoPart?
) : (VideoPart) -> Boolean {
  override operator fun invoke(it: VideoPart) = it == currentItem
}
