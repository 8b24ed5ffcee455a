/*
 * Posts a cmdPublishToYouTube event carrying the given media; the context argument is unused.
 */
package com.dorderio.app.model

import android.content.Context

internal class VideoProjectSavePublish(
  private val video: Media
) : (Context) -> Unit {
  override fun invoke(it: Context) {
    Event(
      "cmdPublishToYouTube",
      media = video
    ).post(0)
  }
}
