/*
 * Deletes the confirmed part, adding indexOffset to the list position: position 0 with offset 1
 * deletes project part 1.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

internal class VideoPartsOnPartDelete3Remove(
  private val parts: VideoParts,
  private val position: Int
) : (DialogInterface) -> Unit {
  override operator fun invoke(it: DialogInterface) {
    val partIndex = position
    parts.project.deletePart(parts.indexOffset + partIndex)
  }
}
