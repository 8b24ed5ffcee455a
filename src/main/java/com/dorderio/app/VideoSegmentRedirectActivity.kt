/*
 * Handles video intents with both flags off, so it requests video storage permission. openFile
 * logs an analytics event, then resolves the intent's provider item and passes its URI and title
 * to handleUri, or nulls when no item is found.
 */
package com.dorderio.app

import com.dorderio.certificates.R
import com.dorderio.core.util.VideoProvider
import analytics.Analytics

/**
 * Opens a video received through an intent.
 */
class VideoSegmentRedirectActivity : VideoProjectRedirectActivity() {

    override val videoPicker: Boolean
        get() = false

    override val shouldAddToProject: Boolean
        get() = false

    override fun openFile() {
        Analytics.logEventSimple(
            "Open video",
            true,
            true
        )

        VideoProvider.getVideoProviderItemOrNull(intent, this, true) { item ->
            handleUri(item?.uri, item?.title)
        }
    }

    override fun getPermissionRationale(): Int =
        R.string.s_needs_access_to_your_gallery_for_you_to_use_your_videos
}
