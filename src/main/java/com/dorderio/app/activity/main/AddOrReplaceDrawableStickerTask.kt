/*
 * Turns a freshly decoded bitmap into a sticker on the editor, then upgrades the sticker's media
 * in the background. The task runs inside an Anko async block. It sets the media's size, then
 * either replaces an existing sticker or creates a new one that it keys in
 * pendingStickerDownloads, and it posts the view work to the UI thread. After that it takes one of
 * three routes: licensing through AddOrReplaceLicenseCallback, SVG handling through
 * ExternalSvgDownloadCallback, or caching an image to disk. The download is finished only while
 * the activity still maps downloadId to this media.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import app.sticker.ElementSource
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StickerElements
import com.dorderio.app.utilities.checkStaticLink
import com.dorderio.app.utilities.mimeTypeForExtension
import com.dorderio.app.utilities.obtainLicense
import com.dorderio.app.utilities.urlForPlatform
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.resizeToDisplay
import com.dorderio.core.util.resizeToFloatSize
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import com.dorderio.core.util.Logger2
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

internal class AddOrReplaceDrawableStickerTask(private val media: Media, private val bitmap: Bitmap, private val type: DrawableSticker.Type, private val stickerToReplace: DrawableSticker?, private val recordReplace: Boolean, private val modify: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?, private val downloadId: Ref.ObjectRef<String>, private val thisFetch: StickerViewEditorActivity, private val originallyBackgroundRemoved: Boolean, private val file: File, private val cache: File?) : (AnkoAsyncContext<StickerViewEditorActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<StickerViewEditorActivity>) {
        // Records the size of the decoded bitmap on the media before any sticker is built from it.
        media.size = Size(bitmap.width, bitmap.height)
        // SVG stickers are placed as ELEMENT, but the unmapped this.type is still read below to
        // pick the SVG route and is passed to the license callback.
        val type =
            if (this.type == DrawableSticker.Type.SVG)
                DrawableSticker.Type.ELEMENT
            else
                this.type

        // Nothing happens once the activity has been collected, because weakRef then yields null.
        asyncContext.weakRef.get()?.let { thisActivity ->
            val suffix = if (thisActivity.isTablet) "/tab/" else "/mobile/"

            // removeSurrounding turns "/tab/" into "tab" for the version lookup, while the slashed
            // form goes to urlForPlatform when no large version exists.
            val bestLargeVersion = media.getBestLargeVersion(suffix.removeSurrounding("/"), true)
            val urlString = bestLargeVersion?.url ?: media.url!!.urlForPlatform(suffix)
            // A new sticker is built only when none is being replaced, and the return ends the
            // task if the activity is gone by then.
            val sticker = stickerToReplace ?: DrawableSticker(BitmapDrawable(asyncContext.weakRef.get()?.resources ?: return, bitmap), media, type)
            val pendingMedia: Media?

            if (stickerToReplace != null) {
                // The old type is captured before replace overwrites it, so the redraw receives
                // the type the sticker had.
                val oldType = stickerToReplace.type

                // When recordReplace is set, the activity is handed the sticker before replace
                // changes it.
                if (recordReplace) asyncContext.weakRef.get()?.updateEditorElement(stickerToReplace)
                stickerToReplace.replace(BitmapDrawable(asyncContext.weakRef.get()?.resources ?: return, bitmap), media, type)

                // A true result from modify means it has dealt with the sticker, so the default
                // redraw is skipped; null or false both lead to a redraw.
                if (modify?.invoke(stickerToReplace, asyncContext) != true)
                    asyncContext.uiThread(RedrawReplacedSticker(recordReplace, stickerToReplace, oldType, originallyBackgroundRemoved, media))
            } else {
                // Re-keys the pending entry from the caller's id to the new sticker's id: for
                // example, "tmp" is removed and the media is stored under sticker.id, so later
                // lookups through downloadId find it.
                asyncContext.weakRef.get()?.pendingStickerDownloads?.remove(downloadId.element)
                downloadId.element = sticker.id
                asyncContext.weakRef.get()?.pendingStickerDownloads?.put(downloadId.element, media)

                if (modify?.invoke(sticker, asyncContext) != true)
                    asyncContext.uiThread(AddNewStickerToView(sticker))
            }

            val originalUrl = media.url
            val originalThumbUrl = media.thumbUrl

            // Purchased subscription content is licensed first, and the callback rebuilds the
            // sticker from the licensed asset, so this task does nothing more.
            if (media.includedInSubscription && media.purchaseJson != null) {
                obtainLicense(asyncContext, media.joPurchase, JSONObject(), media.thumbSize, media.contentType, BrandKitContext.EDITOR_USER_ASSETS, null, StickerLicenseErrorLogger.INSTANCE, AddOrReplaceLicenseCallback(this.type, sticker, modify, downloadId))
            } else if (this.type == DrawableSticker.Type.SVG) {
                asyncContext.uiThread(ExternalSvgDownloadCallback(media, this.type, downloadId, sticker, file, modify, originalUrl, originalThumbUrl))
            } else if (media.url == media.thumbUrl) {
                val cache = cache

                try {
                    // A cache with a JPEG extension gets JPEG output and anything else gets PNG; a
                    // null cache throws inside the try, which is logged and leaves the media
                    // unchanged.
                    val format =
                        if (cache!!.extension.mimeTypeForExtension == "image/jpeg")
                            Bitmap.CompressFormat.JPEG
                        else
                            Bitmap.CompressFormat.PNG

                    // The quality of 90 applies only to JPEG, since PNG output ignores it.
                    FileOutputStream(cache).use { bitmap.compress(format, 90, it) }

                    media.type = Media.typeLocalUrl
                    media.url = cache.path
                    media.fileUrl = cache.path
                    media.thumbUrl = null
                } catch (e: Throwable) {
                    Logger2.logException(e, 5)
                }

                // If the activity no longer maps downloadId to this media, the download was
                // superseded or dropped, so the bitmap is only recycled.
                pendingMedia = asyncContext.weakRef.get()?.pendingStickerDownloads?.get(downloadId.element)

                if (pendingMedia != media) {
                    bitmap.recycle()
                } else asyncContext.uiThread(CompleteDownloadCallback(downloadId))
            } else {
                // Tries the best large version's URL first. On failure it falls back to media.url
                // unless urlString is a static link, and it ends at null if both attempts fail.
                val croppedBitmap =
                    try {
                        val creator = loadPath(urlString)

                        // Paid media with a known large version is scaled to that version's width
                        // and height and cropped from the top-start corner.
                        if (media.paid && bestLargeVersion != null)
                            creator.resizeToFloatSize(bestLargeVersion.width, bestLargeVersion.height)
                                .centerCrop(Gravity.TOP or Gravity.START)
                        else
                            creator.resizeToDisplay(0, 0)

                        creator.get()
                    } catch (e: Throwable) {
                        Logger2.logError(e)
                        null
                    } ?: if (checkStaticLink(urlString))
                        null
                    else
                        try {
                            val creator = loadPath(media.url)

                            media.versions?.firstOrNull().let { v ->
                                if (media.paid && v != null && v.width > 0 && v.height > 0)
                                    creator.resizeToFloatSize(v.width, v.height)
                                        .centerCrop(Gravity.TOP or Gravity.START)
                                else
                                    creator.resizeToDisplay(0, 0)
                            }

                            creator.get()
                        } catch (e: Throwable) {
                            Logger2.logError(e)
                            null
                        }

                // A fetched bitmap is cached the same way as above, so the media then refers to
                // the local file instead of the remote URL.
                if (croppedBitmap != null) {
                    val c = cache

                    try {
                        val format =
                            if (c!!.extension.mimeTypeForExtension == "image/jpeg")
                                Bitmap.CompressFormat.JPEG
                            else
                                Bitmap.CompressFormat.PNG

                        FileOutputStream(c).use { croppedBitmap.compress(format, 90, it) }

                        media.type = Media.typeLocalUrl
                        media.url = c.path
                        media.fileUrl = c.path
                        media.thumbUrl = null
                    } catch (e: Throwable) {
                        Logger2.logException(e, 5)
                    }
                }

                pendingMedia = asyncContext.weakRef.get()?.pendingStickerDownloads?.get(downloadId.element)

                // Only a download that is still current swaps in the larger bitmap, and the
                // original smaller bitmap is then recycled.
                if (pendingMedia != media) {
                    bitmap.recycle()
                } else {
                    if (croppedBitmap != null) {
                        sticker.applyDrawable(BitmapDrawable(thisFetch.resources, croppedBitmap), true)

                        bitmap.recycle()
                        // Undo records are matched by the URLs captured before media was
                        // rewritten, since media.url may now point at the cache file.
                        asyncContext.weakRef.get()?.let { replaceRecordedElement(it, originalUrl, originalThumbUrl, sticker) }
                    }

                    // This runs even when no larger bitmap was fetched, so a current entry is
                    // completed either way.
                    asyncContext.uiThread(RedrawAndCompleteDownload(downloadId))
                }
            }
        }
    }

    companion object {
        // Points undo/redo records that still reference the original media at the updated element
        fun replaceRecordedElement(activity: StickerViewEditorActivity, originalUrl: String?, originalThumbUrl: String?, sticker: ElementSource) {
            // The element is built once, and that same object is assigned to every matching
            // record.
            val jo = StickerElements.toEditorElement(sticker, activity, true)

            activity.undoStack.forEach { record ->
                if (record is StickerViewEditorActivity.StickerActionRecord) {
                    /**
                     * A side matches only if both url and thumbUrl equal the originals; a record
                     * with no element also matches when both originals are null.
                     */
                    if (record.oldElement?.url == originalUrl && record.oldElement?.thumbUrl == originalThumbUrl)
                        record.oldElement = jo

                    if (record.newElement?.url == originalUrl && record.newElement?.thumbUrl == originalThumbUrl)
                        record.newElement = jo
                }
            }
        }
    }
}
