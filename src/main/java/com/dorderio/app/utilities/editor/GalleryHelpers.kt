/*
 * Lists device videos from MediaStore as Media items, with the highest ID first, or returns null
 * depending on the permission check. Each row with a positive width and height is added at once. A
 * background job then reads the rotation and sets the final size. A shared counter tracks those
 * jobs, and the calling thread sleeps until all of them finish. So the returned list already has
 * its sizes, but the caller is blocked until then.
 */
package com.dorderio.app.utilities.editor

import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.core.util.VideoProvider
import java.util.concurrent.atomic.AtomicInteger
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.hasPermission
import com.dorderio.core.util.Logger2
import app.search.StoragePermissions

val imageMimeTypes = arrayOf("image/png", "image/gif", "image/bmp", "image/tiff", "image/x-icon", "image/webp")

fun getDeviceVideos(activity: FragmentActivity): MutableList<Media>? {
    val videos = ArrayList<Media>()
    // Raised before each background job starts and lowered at its end. The wait loop below polls
    // it.
    val waiting = AtomicInteger(0)

    return if (!activity.hasPermission(StoragePermissions.videoPermission)) {

        val deviceImageProjection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        )
        // Rows come sorted by _ID ascending. Inserting each at index 0 reverses them, so the
        // highest ID comes first.
        val cursor = activity.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deviceImageProjection,
                            null, null, MediaStore.Video.Media._ID)

        cursor?.apply {

            while (moveToNext()) {
                try {

                    val id = getInt(getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                    var assetDate = getLong(getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN))
                    var width = getInt(getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH))
                    var height = getInt(getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT))
                    // A null or empty path is stored as an empty string.
                    val assetUrl = getString(getColumnIndexOrThrow(MediaStore.Video.Media.DATA))?.takeIf(String::isNotEmpty) ?: ""

                    val image = Media(Media.typeAsset)
                    image.assetId = id.toString()

                    // A missing or zero date-taken value is replaced with the current time.
                    if (assetDate <= 0)
                        assetDate = System.currentTimeMillis()

                    image.epochDate = assetDate
                    image.mediaId = assetUrl
                    image.url = assetUrl
                    image.fileUrl = assetUrl

                    // A duplicate, as judged by Media.equals, is skipped. So is any row without a
                    // positive width and height, and no background job starts for it.
                    if (videos.contains(image) || width <= 0 || height <= 0) {
                        continue
                    }

                    videos.add(0, image)

                    waiting.incrementAndGet()
                    image.doAsyncDefault {
                        try {
                            val videoInfo = VideoProvider.getVideoInfo(assetUrl, null)
                            if (videoInfo != null) {
                                if (width == 0 || height == 0) {
                                    width = videoInfo.width
                                    height = videoInfo.height
                                }
                                image.orientation = videoInfo.rotation
                            }
                        } catch (t: Throwable) {
                            // A failure reading video info is logged, and the size still falls
                            // back to the MediaStore values below.
                            Logger2.log(t, 6)
                        }

                        // A rotation of 90 or 270 swaps the sides, so 1920x1080 rotated 90 becomes
                        // 1080x1920.
                        if (image.orientation % 180 == 90) {
                            val intermediate = width
                            width = height
                            height = intermediate
                        }
                        image.size = Size(width, height)
                        // Runs after the size is set, even when reading video info failed.
                        waiting.decrementAndGet()
                    }
                } catch (t: Throwable) {
                    // A failing row is logged and the loop moves on to the next row.
                    Logger2.log(t, 5)
                }
            }

            Logger2.verbose("videos fetched: ${videos.size}")
            close()
        }

        // Wait for all live threads to complete
        while (waiting.get() > 0) {
            // Polls every 100 ms until every background job has decremented the counter.
            Thread.sleep(100)
        }
        videos
    } else {
        null
    }
}
