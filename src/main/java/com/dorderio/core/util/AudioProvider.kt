/*
 * Builds the intents that pick audio files and turns a picker result into an Audio value. The Uri
 * from the intent is resolved to a media file, and its readable path (or its fallback path, or
 * else the Uri itself) is probed for metadata through VideoProvider.getVideoInfo. The result is
 * wrapped with the media id. fetchAudio runs this resolution on a background thread and hands the
 * outcome to its callback on the UI thread.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/** Audio from the device or other apps, and what is read from audio files. */
class AudioProvider : MediaProvider() {
    /**
     * The provider needs no setup, and returning true reports that it started.
     */
    override fun onCreate() = true

    override fun getType(uri: Uri): String? = "audio/*"

    companion object {
        /** A picked audio file: its Uri, media store id (0 when unknown) and info (duration, date). */
        class Audio(val id: Long, val uri: Uri, val info: VideoProvider.Companion.VideoInfo)

        @JvmStatic
        fun fromGallery(): Intent =
            Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE)

        @JvmStatic
        fun fromApp(packageName: String): Intent = fromGallery().setPackage(packageName)

        /** The audio of a picker result. */
        @JvmStatic
        fun fromIntent(data: Intent?, context: Context): Audio? {
            val uri = getIntentUri(data) ?: return null
            val (media, _) = MediaProvider.resolveMediaFile(uri, context)
            /**
             * A media path that is empty or cannot be read falls back to fallbackPath, which may
             * itself be null.
             */
            val path = media.path.takeIf { it.isNotEmpty() && java.io.File(it).canRead() } ?: media.fallbackPath
            /**
             * Metadata is tried first on the file path and then on the Uri string. getVideoInfo
             * opens strings containing "://" through the content resolver, so the second attempt
             * also works for content Uris that have no file path. If both attempts fail, the
             * result is null.
             */
            val info = (path?.let { VideoProvider.getVideoInfo(it, context) } ?: VideoProvider.getVideoInfo(uri.toString(), context))
                ?: return null
            return Audio(media.mediaId.toLong(), uri, info)
        }

        /** Reads the audio of [data] in the background; [callback] gets it (or null) on the UI thread. */
        @JvmStatic
        fun fetchAudio(data: Intent?, activity: Activity, localOnly: Boolean, callback: (Audio?) -> Unit) {
            // fromIntent gets the application context rather than the activity.
            val appContext = activity.applicationContext
            activity.doAsync {
                val audio = try {
                    // With localOnly set, an Audio whose Uri scheme is http or https is dropped as
                    // null; every other scheme passes.
                    fromIntent(data, appContext)?.takeIf { !localOnly || it.uri.scheme != "http" && it.uri.scheme != "https" }
                } catch (t: Throwable) {
                    // Any failure while resolving or reading is logged and reaches callback as
                    // null instead of escaping the background task.
                    writeLog(Log.ERROR, null, t)
                    null
                }
                uiThread { callback(audio) }
            }
        }

        /** Nothing is cached for audio files; kept for the cache clean-up that clears every provider. */
        @JvmStatic
        fun clearCache(context: Context?) {
        }
    }
}
