/*
 * Reacts to whether a design page's preview is ready. When it is loaded, the page thumbnail goes
 * into the ivDesign ImageView over the current image. When it is not loaded and the ping did not
 * fail, the callback asks the project to load the preview again at the next index.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import app.model.DesignPage
import com.dorderio.app.model.Size
import com.dorderio.certificates.R
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy

internal class PreviewLoadCallback(
        private val page: DesignPage,
        private val scaledDesignSize: Size,
        private val pingFailed: Boolean,
        private val index: Int) : (SchedulePostActivity, Boolean) -> Unit {
    override fun invoke(activity: SchedulePostActivity, loaded: Boolean) {
        if (loaded) {
            // Non-positive scaled sizes fall back to 300x150, e.g. a 0x0 size loads at 300 by 150.
            // The view's current drawable is mutated and reused as the placeholder, so the old
            // preview stays visible while the thumbnail loads.
            loadPath(page.getThumbnailUrlForSize("/877/"))
                .let {
                    // When the project bypasses the cache, the image is stored in neither the disk
                    // nor the memory cache, so later loads cannot reuse it.
                    if (activity.project.isCacheBypassed)
                        it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                    else
                        it
                }
                .placeholderOrBrokenImage(activity.findViewById<ImageView>(R.id.ivDesign).drawable.mutate(), true)
                .resizeToFloatSize(
                        if (scaledDesignSize.width > 0) scaledDesignSize.width else 300f,
                        if (scaledDesignSize.height > 0) scaledDesignSize.height else 150f
                )
                .into(activity.findViewById<ImageView>(R.id.ivDesign))
        } else if (!pingFailed) {
            // A failed ping ends the retry chain; otherwise the index advances by one per attempt.
            activity.project.loadPreview(activity, index + 1, page)
        }
    }
}
