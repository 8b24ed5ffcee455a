/*
 * Continues adding picked media to the video project once a ping check has run. A failed ping
 * reports an error through callback. Otherwise the media either replaces currentItem or is added
 * to the project at VideoParts.addPosition, with onHeavyProcessing and callback passed on in both
 * cases.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import okhttp3.Call

internal class VideoPartsOnMediaSelectedPingCallback(
  private val callback: (VideoPart?, Throwable?) -> Unit,
  private val replace: Boolean,
  private val currentItem: VideoPart?,
  private val uri: String,
  private val image: Boolean,
  private val fromGif: Boolean,
  private val onHeavyProcessing: (Call?) -> Unit
) : (VideoParts, Boolean) -> Unit {
  override operator fun invoke(videoParts: VideoParts, pas: Boolean) {
    // Without an attached activity nothing runs and the callback is never invoked, so no progress
    // dialog is dismissed here.
    val color = videoParts.activity ?: run {
      return
    }

    if (!pas) {
      // A failed ping only reports the error; nothing is added or replaced.
      callback(null, Exception("Ping generating for video part failed"))
    } else if (replace) {
      // Without a currentItem nothing is replaced and callback is not called.
      currentItem?.replaceWith(color, videoParts.project, uri, image, fromGif, onHeavyProcessing, callback)
    } else {
      // A negative position is passed through unchanged; otherwise it is shifted by indexOffset,
      // e.g. offset 2 and position 3 give project index 5.
      val index = videoParts.addPosition

      videoParts.project.addVideoOrImage(
        color, uri, image, fromGif, if (index < 0) index else videoParts.indexOffset + index,
        onHeavyProcessing, callback
      )
    }
  }
}
