/*
 * Extracts the media id from a media item, typed as Any?.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media

internal object MediaIdOf : (Media) -> Any? {
    override fun invoke(media: Media) = media.mediaId
}
