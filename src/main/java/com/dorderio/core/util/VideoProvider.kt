/*
 * Supplies the intents that pick videos and reads video files for the app. Metadata comes from
 * MediaMetadataRetriever, the video codec from MediaExtractor, and single frames are saved as JPEG
 * files. fromIntent turns a picker or camera result into a Video by resolving the media file,
 * reading its info, saving the first frame as a thumbnail and preferring the media store date.
 * Every retriever data-source and frame call here is synchronized on
 * MediaProvider.MediaPathResolver, so they run one at a time. Recordings, frames and editing files
 * live in separate cache folders that the clear methods delete.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import app.util.ThemeUtils
import com.dorderio.app.model.VideoPart
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Videos from the camera, the gallery or other apps, and what the app reads from video files:
 * size, rotation, duration, codec, frames.
 */
class VideoProvider : MediaProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri): String? = "video/*"

    companion object {
        /** What a video (or audio) file holds; sizes in pixels, times in milliseconds. */
        class VideoInfo(
            val path: String,
            val width: Int,
            val height: Int,
            /** Clockwise rotation the player applies, in degrees. */
            val rotation: Int,
            val duration: Long,
            /** The codec of the first video track ("avc", "hevc", "mp4v-es"...), null when unknown. */
            val codec: String?,
            val takenAt: Long
        ) {
            val orientation: Int get() = rotation
        }

        /** A picked video: its Uri, media store id (0 when unknown), title, a frame for preview and its info. */
        class Video(val id: Long, val uri: Uri, val title: String?, val thumb: Uri?, val info: VideoInfo)

        /**
         * These getters build a new File and call mkdirs on each access, so the folders come back
         * after clearCache or deleteTemporaryFiles.
         */
        private val captureFolder: File
            get() = File(ThemeUtils.cacheDir, "camera_videos").apply { mkdirs() }

        /**
         * The name is fixed, so a new recording replaces the last one.
         */
        private val captureFile: File
            get() = File(captureFolder, "capture.mp4")

        private val thumbnailFolder: File
            get() = File(ThemeUtils.cacheDir, "video_frames").apply { mkdirs() }

        private val temporaryFolder: File
            get() = File(ThemeUtils.cacheDir, "video_temp").apply { mkdirs() }

        /** Where the camera writes the video it records (served by the app's FileProvider). */
        @JvmStatic
        val contentUri: Uri
            get() = ThemeUtils.getAppContext().let { context ->
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", captureFile)
            }

        @JvmStatic
        fun fromGallery(): Intent =
            Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE)

        @JvmStatic
        fun fromApp(packageName: String): Intent = fromGallery().setPackage(packageName)

        /** The info of the video file at [path] (a file path or Uri), null when it cannot be read. */
        @JvmStatic
        fun getVideoInfo(path: String, context: Context?): VideoInfo? {
            val retriever = MediaMetadataRetriever()
            return try {
                synchronized(MediaProvider.MediaPathResolver) {
                    if (path.contains("://") && context != null)
                        retriever.setDataSource(context, Uri.parse(path))
                    else
                        retriever.setDataSource(path.removePrefix("file://"))
                }
                // extractMetadata returns null for keys the file lacks, and each field then falls
                // back to 0. An audio-only file therefore gets width, height and rotation 0 but
                // keeps its real duration.
                fun key(k: Int) = retriever.extractMetadata(k)
                // takenAt is the file's modification time, which java.io.File reports as 0 for a
                // Uri string or a missing file.
                VideoInfo(
                    path,
                    key(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
                    key(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0,
                    key(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0,
                    key(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L,
                    codecOf(path),
                    File(path).lastModified()
                )
            } catch (t: Throwable) {
                writeLog(Log.WARN, null, t)
                null
            } finally {
                // Errors from release are swallowed so they cannot replace the returned value or
                // the exception already being handled.
                try {
                    retriever.release()
                } catch (ignored: Throwable) {
                }
            }
        }

        /** The info of [file], which may hold video or only audio. */
        @JvmStatic
        fun getFileInfo(file: File): VideoInfo? = getVideoInfo(file.path, null)

        /** Reads the info of [path] in the background; [callback] gets it (or null) on the UI thread. */
        @JvmStatic
        fun loadInfo(path: String, callback: (VideoInfo?) -> Unit) {
            // The application context is used, so the task depends on no activity.
            val context = ThemeUtils.getAppContext()
            context.doAsync {
                val info = getVideoInfo(path, context)
                uiThread { callback(info) }
            }
        }

        /**
         * Returns the part after "video/" of the first video track's MIME type, so "video/avc"
         * gives "avc". No video track, or any error, gives null.
         */
        private fun codecOf(path: String): String? {
            val extractor = MediaExtractor()
            return try {
                extractor.setDataSource(path.removePrefix("file://"))
                (0 until extractor.trackCount)
                    .map { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME) }
                    .firstOrNull { it != null && it.startsWith("video/") }
                    ?.substringAfter('/')
            } catch (t: Throwable) {
                null
            } finally {
                extractor.release()
            }
        }

        /**
         * The name joins the path's hash as an unsigned number, the file's modification time and
         * the frame time. Editing the file or asking for another time therefore gives a new name;
         * for example, time 0 gives a name ending in "_0.jpg".
         */
        private fun frameFile(path: String, timeMs: Long): File =
            File(thumbnailFolder, "${path.hashCode().toUInt()}_${File(path).lastModified()}_$timeMs.jpg")

        /** The frame of [path] at [timeMs] saved before, null when there is none yet. */
        @JvmStatic
        @JvmOverloads
        fun getThumbnailFile(path: String, timeMs: Long, context: Context? = null): File? =
            frameFile(path, timeMs).takeIf { it.exists() && it.length() > 0 }

        /** The frame of [path] at [timeMs] as a JPEG file (saved once, then reused), null when it cannot be read. */
        @JvmStatic
        fun extractFrame(path: String, timeMs: Long): File? {
            // A frame saved earlier is returned without opening the video.
            getThumbnailFile(path, timeMs)?.let { return it }
            val retriever = MediaMetadataRetriever()
            return try {
                val frame: Bitmap = synchronized(MediaProvider.MediaPathResolver) {
                    retriever.setDataSource(path.removePrefix("file://"))
                    // The time is converted to microseconds, so 1500 ms becomes 1500000.
                    // OPTION_CLOSEST_SYNC takes the nearest sync frame, which can lie at a
                    // different time than timeMs.
                    retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(timeMs), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                } ?: return null
                val file = frameFile(path, timeMs)
                // JPEG quality is 90. The file's existence and non-zero length are what
                // getThumbnailFile checks on later calls.
                FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                file
            } catch (t: Throwable) {
                writeLog(Log.WARN, null, t)
                null
            } finally {
                try {
                    retriever.release()
                } catch (ignored: Throwable) {
                }
            }
        }

        /** The frame at the start of the part. */
        @JvmStatic
        fun extractFrame(part: VideoPart): File? = part.path?.let { extractFrame(it, part.trimStart) }

        /**
         * The info of the reversed copy of a part, kept at [path]; null when it has not been made
         * yet (the video assembly service makes it then).
         */
        @JvmStatic
        fun reverseVideo(path: String, callback: (VideoInfo?) -> Unit) {
            // When the file exists its info is read in the background. Otherwise callback runs at
            // once on the calling thread with null.
            if (File(path).exists()) loadInfo(path, callback) else callback(null)
        }

        /** The video of a picker result: the one just recorded, or the Uri the intent holds. */
        @JvmStatic
        fun fromIntent(data: Intent?, context: Context): Video? {
            // No intent, a capture action, or an intent with neither data nor EXTRA_STREAM means a
            // camera recording in captureFile. An absent or empty file gives null.
            val uri = if (data == null || data.action == MediaStore.ACTION_VIDEO_CAPTURE || data.data == null && !data.hasExtra(Intent.EXTRA_STREAM))
                Uri.fromFile(captureFile).takeIf { captureFile.exists() && captureFile.length() > 0 }
            else
                getIntentUri(data)
            uri ?: return null

            // media.dateTaken, read below, comes from this resolution, which is called with
            // exportMetadata set.
            val (media, _) = MediaProvider.resolveMediaFile(uri, context, exportMetadata = true)
            val path = media.path.takeIf { it.isNotEmpty() && File(it).canRead() } ?: media.fallbackPath
            // The path is tried first and then the Uri string, as for audio; if both fail there is
            // no Video.
            val info = (path?.let { getVideoInfo(it, context) } ?: getVideoInfo(uri.toString(), context)) ?: return null
            // The thumbnail is the frame at 0 ms. It is saved once in the frames folder and reused
            // for later picks of the same unchanged file.
            val thumb = extractFrame(info.path, 0L)?.let { Uri.fromFile(it) }
            // The title is the file name without its extension, so "clip.mp4" gives "clip";
            // without a path it is null.
            val title = path?.let { File(it).nameWithoutExtension }
            // The info is rebuilt only to replace takenAt: a positive dateTaken from the media
            // store wins over the file's modification time.
            return Video(media.mediaId.toLong(), uri, title, thumb, VideoInfo(info.path, info.width, info.height, info.rotation,
                info.duration, info.codec, if (media.dateTaken > 0) media.dateTaken else info.takenAt))
        }

        /** Reads the video of [data] with a progress dialog showing [progressRes]; [callback] gets it or null. */
        @JvmStatic
        fun fetchVideo(data: Intent?, activity: Activity, @StringRes progressRes: Int, localOnly: Boolean, callback: (Video?) -> Unit) {
            // The dialog may be null. It is dismissed on the UI thread before callback runs.
            val progress = activity.showProgressDialog(activity.getString(progressRes), null, true)
            val appContext = activity.applicationContext
            activity.doAsync {
                val video = try {
                    // With localOnly set, a video whose Uri scheme is http or https is dropped as
                    // null.
                    fromIntent(data, appContext)?.takeIf { !localOnly || it.uri.scheme != "http" && it.uri.scheme != "https" }
                } catch (t: Throwable) {
                    writeLog(Log.ERROR, null, t)
                    null
                }
                uiThread {
                    progress?.dismissSafely()
                    callback(video)
                }
            }
        }

        /** The video an intent shares (e.g. from another app), read in the background; [callback] gets it or null. */
        @JvmStatic
        fun getVideoProviderItemOrNull(intent: Intent?, activity: Activity, withInfo: Boolean, callback: (Video?) -> Unit) {
            val appContext = activity.applicationContext
            activity.doAsync {
                val video = try {
                    fromIntent(intent, appContext)
                } catch (t: Throwable) {
                    writeLog(Log.WARN, null, t)
                    null
                }
                uiThread { callback(video) }
            }
        }

        /** Deletes the recorded videos and saved frames. */
        @JvmStatic
        fun clearCache(context: Context?) {
            // Both folders are deleted whole, and their getters recreate them on next use.
            captureFolder.deleteRecursively()
            thumbnailFolder.deleteRecursively()
        }

        /** Deletes the files made while editing videos. */
        @JvmStatic
        fun deleteTemporaryFiles(context: Context?) {
            temporaryFolder.deleteRecursively()
        }
    }
}
