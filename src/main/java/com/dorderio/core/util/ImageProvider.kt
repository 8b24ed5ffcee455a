/*
 * Produces the intents that capture or pick images and turns their results into Image values.
 * Camera shots go to one fixed capture file in the cache directory, exposed through the app's
 * FileProvider. fromIntent reads that file back when the result carries no Uri. fromUri decodes
 * only the bounds to get the size, then reads EXIF from a second stream for rotation, mirroring
 * and date, and each stage tolerates failure. The async variants do this work in the background
 * and deliver on the UI thread, and clearCache removes captured photos.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import app.util.ThemeUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.lang.ref.WeakReference

/**
 * Images from the camera, the gallery or other apps: the intents that pick them and what is read
 * from what they return.
 */
class ImageProvider : MediaProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri): String? = "image/*"

    companion object {
        /**
         * A picked image: its Uri, media store id (0 when unknown), when it was taken, its size in
         * pixels, its EXIF orientation in degrees and whether it is mirrored.
         */
        class Image(
            val uri: Uri,
            val id: Long,
            val takenAt: Long,
            val pw: Int,
            val ph: Int,
            val ori: Int,
            val mh: Boolean,
            val mv: Boolean,
            val isPng: Boolean
        )

        /**
         * This is a getter, so every access builds a new File and calls mkdirs, which recreates
         * the folder after clearCache has deleted it.
         */
        private val captureFolder: File
            get() = File(ThemeUtils.cacheDir, "camera_images").apply { mkdirs() }

        /**
         * The name is fixed, so each new capture overwrites the previous one and fromIntent always
         * reads the latest photo.
         */
        private val captureFile: File
            get() = File(captureFolder, "capture.jpg")

        /** Where the camera writes the photo it takes (served by the app's FileProvider). */
        @JvmStatic
        val contentUri: Uri
            get() = ThemeUtils.getAppContext().let { context ->
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", captureFile)
            }

        /** Takes a photo with the camera app into [contentUri]. */
        @JvmStatic
        fun cameraIntent(): Intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        /** Picks one image ([multiple]: several) from the gallery. */
        @JvmStatic
        fun galleryIntent(multiple: Boolean): Intent =
            Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)

        /** Picks an image from the gallery; with [withVectors] SVG files can be picked too. */
        @JvmStatic
        fun fromGallery(withVectors: Boolean): Intent =
            galleryIntent(false).apply {
                if (withVectors)
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "image/svg+xml"))
            }

        /** Picks an image with the app [packageName]. */
        @JvmStatic
        fun fromApp(packageName: String): Intent = galleryIntent(false).setPackage(packageName)

        /** The image at [uri], or null when it cannot be read as an image. */
        @JvmStatic
        fun fromUri(uri: Uri, context: Context): Image? {
            val resolver = context.contentResolver
            // inJustDecodeBounds makes decodeStream fill outWidth, outHeight and outMimeType
            // without allocating pixels, so large images cost no bitmap memory here.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            try {
                // A null stream skips decoding and leaves the bounds at their defaults, which the
                // size check below rejects.
                resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            } catch (t: Throwable) {
                writeLog(Log.WARN, null, t)
                return null
            }
            // Data that is not a decodable image leaves the width or height non-positive, which
            // ends as null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
                return null

            var orientation = 0
            var mirroredH = false
            var mirroredV = false
            var takenAt = 0L
            try {
                // A second stream is opened because the bounds decode consumed the first one.
                resolver.openInputStream(uri)?.use { input ->
                    val exif = ExifInterface(input)
                    orientation = exif.rotationDegrees
                    // A flipped image at 0 or 180 degrees counts as mirrored horizontally, and at
                    // 90 or 270 as mirrored vertically. For example, rotationDegrees 90 with
                    // isFlipped gives mirroredV true and mirroredH false.
                    mirroredH = exif.isFlipped && orientation % 180 == 0
                    mirroredV = exif.isFlipped && orientation % 180 != 0
                    // dateTimeOriginal is preferred, then dateTime, and 0 marks the image as
                    // undated.
                    takenAt = exif.dateTimeOriginal ?: exif.dateTime ?: 0L
                }
            } catch (t: Throwable) {
                // No EXIF (PNG, GIF...): upright and undated.
            }

            // Only media store Uris get a numeric id from their last segment. Any other authority,
            // or a segment that is not a number, gives 0.
            val id = if (uri.authority == MediaStore.AUTHORITY) uri.lastPathSegment?.toLongOrNull() ?: 0L else 0L
            // Either the decoder's mime type or the resolver's type can mark the image as PNG, so
            // a decode that reports no type still counts if the resolver names PNG.
            val isPng = bounds.outMimeType == "image/png" || resolver.getType(uri) == "image/png"
            // An undated image gets the current time as its takenAt.
            return Image(uri, id, if (takenAt > 0) takenAt else System.currentTimeMillis(), bounds.outWidth, bounds.outHeight,
                orientation, mirroredH, mirroredV, isPng)
        }

        /**
         * The image an intent returns or shares: the photo just taken (no intent, or a capture
         * result) or the Uri the intent holds.
         */
        @JvmStatic
        fun fromIntent(context: Context, data: Intent?): Image? {
            // A null intent, a capture action, or an intent with neither data nor EXTRA_STREAM is
            // treated as a camera result read from captureFile, since the photo was written to the
            // EXTRA_OUTPUT Uri.
            if (data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE || (data.data == null && !data.hasExtra(Intent.EXTRA_STREAM)))
                // A capture file that is absent or empty means no photo was written, which gives
                // null.
                return if (captureFile.exists() && captureFile.length() > 0) fromUri(Uri.fromFile(captureFile), context) else null
            val uri = getIntentUri(data) ?: return null
            return fromUri(uri, context)
        }

        /** Reads the image of [intent] in the background and hands it (or null) to [callback] on the UI thread. */
        @JvmStatic
        fun fromIntent(intent: Intent?, activity: Activity, callback: (Image?) -> Unit) {
            val appContext = activity.applicationContext
            activity.doAsync {
                val image = try {
                    fromIntent(appContext, intent)
                } catch (t: Throwable) {
                    writeLog(Log.ERROR, null, t)
                    null
                }
                uiThread { callback(image) }
            }
        }

        /** Like [fromIntent], with a progress dialog showing [progressRes] while the image is read. */
        @JvmStatic
        fun fetchPicture(data: Intent?, activity: Activity, @StringRes progressRes: Int, callback: (Image?) -> Unit) {
            // If showProgressDialog returns null, the image is read without a dialog through the
            // plain background path.
            val progress = activity.showProgressDialog(activity.getString(progressRes), null, true)
            if (progress == null) {
                fromIntent(data, activity, callback)
                return
            }
            // FetchImageTask holds the dialog only through a WeakReference, so the background task
            // does not keep the dialog reachable.
            activity.doAsync(task = FetchImageTask(data, WeakReference(progress), callback))
        }

        /** Deletes the photos taken with the camera. */
        @JvmStatic
        fun clearCache(context: Context?) {
            // This deletes the folder itself; the captureFolder getter recreates it on next use.
            captureFolder.deleteRecursively()
        }
    }
}
