/*
 * Finishes one sticker download on the sticker editor, keyed by the id in the shared ref, and does
 * nothing unless pendingStickerDownloads still maps that id to this media. A null bitmap takes the
 * first fallback that applies: the cache file, the external SVG path, or an error. A decoded
 * bitmap is handled on a background thread that updates the media and either swaps the bitmap into
 * stickerToReplace or builds a new sticker. Main-thread steps then update the view and call
 * completeStickerDownload for the same id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.main.StickerViewEditorActivity.Companion.addExternalSvgSticker
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import com.dorderio.core.util.doAsyncDefault
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.uiThread
import app.resources.ViewIds
import java.io.File

/**
 * Bitmap download callback: on failure falls back to the cache, then to the external SVG path for
 * SVG stickers, else shows an error; on success builds the drawable off the main thread.
 */
class StickerBitmapDownloaded(
    private val media: Media,
    private val type: DrawableSticker.Type,
    private val stickerToReplace: DrawableSticker?,
    private val cache: File?,
    private val file: File,
    private val modify: ((DrawableSticker, AsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val downloadId: Ref.ObjectRef<String>,
    private val recordReplace: Boolean,
    private val originallyBackgroundRemoved: Boolean
) : (StickerViewEditorActivity, Bitmap?) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity, bitmap: Bitmap?) {
        // Inside run the activity's own cache would hide this one.
        val cache = this.cache
        activity.run {
            // Results for a download that is no longer pending for this media are dropped
            // silently.
            if (pendingStickerDownloads[downloadId.element] == media) {
                if (bitmap == null) {
                    when {
                        // The cache is checked before the type, so a cached SVG sticker is rebuilt
                        // from the cache file instead of taking the external SVG path.
                        cache?.exists() == true ->
                            addOrReplaceDrawableSticker(media, type, refreshIfCached = true, forExistingSticker = stickerToReplace)
                        // This path gets the same download id, target file and modify callback,
                        // and this callback does not complete the download itself here.
                        type == DrawableSticker.Type.SVG ->
                            addExternalSvgSticker(media, type, downloadId.element, stickerToReplace, file, modify)
                        else -> {
                            // Completing the download here clears it even though no sticker was
                            // produced.
                            showErrorMessage()
                            completeStickerDownload(downloadId.element)
                        }
                    }
                } else doAsyncDefault {
                    // With a cache file, the media is pointed at the local copy so later loads
                    // skip the network, and the remote thumbnail is dropped.
                    if (cache != null) {
                        // These media writes happen on the background thread before any of the
                        // main-thread steps below run.
                        media.type = Media.typeLocalUrl
                        media.url = cache.path
                        media.fileUrl = cache.path
                        media.thumbUrl = null
                    }

                    // Taken from the decoded bitmap on every success path, e.g. a 512 by 256
                    // bitmap gives Size(512, 256).
                    media.size = Size(bitmap.width, bitmap.height)

                    if (stickerToReplace != null) {
                        // Captured before replace() so a type change can be detected afterwards.
                        val originalType = stickerToReplace.type

                        if (recordReplace)
                            // Runs before replace(), so the editor element is updated from the
                            // sticker as it was; weakRef.get() is null once the activity is gone,
                            // and the call is then skipped.
                            weakRef.get()?.updateEditorElement(stickerToReplace)

                        // If the activity is gone, resources are null and nothing further runs,
                        // including completeStickerDownload.
                        weakRef.get()?.resources?.let { resources ->
                            stickerToReplace.replace(BitmapDrawable(resources, bitmap), media, type)

                            // modify runs on the background thread with this async context;
                            // returning true takes over the result, so there is no redraw or
                            // reselection, though the edit is still recorded and the download
                            // completed.
                            if (modify?.invoke(stickerToReplace, this) == true) {
                                uiThread({
                                    if (recordReplace)
                                        StickerViewEditorActivity.recordStickerEdit(it, stickerToReplace)

                                    it.completeStickerDownload(downloadId.element)
                                })
                                return@doAsyncDefault
                            }

                            // Here the edit is recorded after the reselection, the reverse of the
                            // order in RedrawReplacedSticker.
                            uiThread({
                                it.findViewById<StickerView>(ViewIds.stickerView).run {
                                    invalidate()

                                    // Reselects the element when its type or background-removed
                                    // state changed, so the selection shows the new state.
                                    if (originalType != stickerToReplace.type || originallyBackgroundRemoved != media.backgroundRemoved)
                                        it.selectElement(it.getEditorElementForSticker(stickerToReplace))

                                    if (recordReplace)
                                        StickerViewEditorActivity.recordStickerEdit(it, stickerToReplace)

                                    // Completing last keeps the download pending until redraw,
                                    // reselection and recording are done.
                                    it.completeStickerDownload(downloadId.element)
                                }
                            })
                        }
                    } else weakRef.get()?.resources?.let { resources ->
                        val drawable = BitmapDrawable(resources, bitmap)
                        // The new sticker is built off the main thread; only adding it to the view
                        // happens on the main thread.
                        val sticker = DrawableSticker(drawable, media, type)

                        // A new sticker that modify takes over is never added to the view here;
                        // only the download is completed.
                        if (modify?.invoke(sticker, this) == true) {
                            uiThread({
                                it.completeStickerDownload(downloadId.element)
                            })
                            return@doAsyncDefault
                        }

                        uiThread({
                            it.findViewById<StickerView>(ViewIds.stickerView).addSticker(sticker)
                            it.completeStickerDownload(downloadId.element)
                        })
                    }
                }
            }
        }
    }
}
