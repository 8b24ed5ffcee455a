/*
 * Given a bitmap, loads the post image into the ivDesign ImageView at a size fitted to the screen
 * area below the action bar. The bitmap only supplies the source width and height; the shown image
 * is loaded again from the post's image URL, with a placeholder of the same scaled size and no
 * caching once that URL is invalidated.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Point
import android.widget.ImageView
import app.model.ScheduledPost
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitWithin
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.noCacheIfInvalidated
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize

internal class PreviewBitmapLoader(
        private val screenSize: Point,
        private val scheduledPost: ScheduledPost) : (SchedulePostActivity, Bitmap?) -> Unit {
    override fun invoke(activity: SchedulePostActivity, bitmap: Bitmap?) {
        // A null bitmap loads nothing and leaves the view as it is.
        bitmap?.let {
            val resolution = Size(it.width, it.height)
            // Height excludes the toolbar, e.g. a 1080x1920 screen with a 168px bar allows
            // 1080x1752.
            val maxResolution = Size(screenSize.x, screenSize.y - ToolbarActivity.actionBarHeight)
            val scaledResolution = fitWithin(resolution, maxResolution)

            loadPath(scheduledPost.postImageUrl)
                .placeholderOrBrokenImage(activity.placeholderDrawable(scaledResolution, null), true)
                .resizeToFloatSize(scaledResolution.width, scaledResolution.height)
                .noCacheIfInvalidated(scheduledPost.postImageUrl)
                .into(activity.findViewById<ImageView>(R.id.ivDesign))
        }
    }
}
