/*
 * Forwards a video processing result to VideoParts.applyVideoResult, together with the part
 * captured at creation, so the result is applied to that part.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.VideoProvider

internal class VideoPartsOnReverseResult(
  private val parts: VideoParts,
  private val part: VideoPart
) : (VideoProvider.Companion.VideoInfo?) -> Unit {
  override operator fun invoke(result: VideoProvider.Companion.VideoInfo?) {
    // A null result is forwarded as is for applyVideoResult to handle.
    parts.applyVideoResult(part, result)
  }
}
