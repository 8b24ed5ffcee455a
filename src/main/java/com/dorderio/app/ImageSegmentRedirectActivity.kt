/*
 * Opens an image segment by passing the URI that ImageProvider extracts from the intent on to
 * handleUri.
 */
package com.dorderio.app

import app.billing2.AnalyticsLogger
import androidx.annotation.StringRes
import com.dorderio.certificates.R
import com.dorderio.core.util.ImageProvider

class ImageSegmentRedirectActivity : VideoProjectRedirectActivity() {

    override val shouldAddToProject
        get() = false

    override fun openFile() {
        AnalyticsLogger.logEventSimple("Open image segment", true, true)

        ImageProvider.fromIntent(intent, this) {
            // A null result is still forwarded as a null URI, so handleUri decides what an
            // unusable intent means.
            handleUri(it?.uri, null)
        }
    }

    @StringRes
    override fun getPermissionRationale(): Int =
        R.string.s_needs_access_to_your_gallery_for_you_to_use_your_images

    override val videoPicker: Boolean = true
}
