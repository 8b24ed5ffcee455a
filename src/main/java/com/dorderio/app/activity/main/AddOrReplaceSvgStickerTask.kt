/*
 * Runs on an Anko background context and reaches the activity only through its weak reference, so
 * a collected activity fails the pending check and nothing is applied. The SVG is parsed and the
 * raw markup saved first. The result is then checked against the activity's
 * pendingStickerDownloads for downloadId. A DrawableSticker is then built or an existing one
 * replaced in place, and handed either to modify or to the StickerView on the UI thread.
 * downloadId is read through its Ref at each use, so the id current at that moment decides both
 * the check and the completion.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.parseSvg
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.StickerView
import com.pixplicity.sharp.Sharp
import graphics.toCroppedPictureDrawer
import org.jetbrains.anko.uiThread
import app.resources.ViewIds
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Background step for an SVG download: parses the markup, writes it to the file when it parses,
 * and adds or replaces the sticker only while this download is still pending for the same media.
 */
class AddOrReplaceSvgStickerTask(
    private val svgString: String,
    private val downloadId: Ref.ObjectRef<String>,
    private val media: Media,
    private val stickerToReplace: DrawableSticker?,
    private val recordReplace: Boolean,
    private val type: DrawableSticker.Type,
    private val modify: ((DrawableSticker, AsyncContext<StickerViewEditorActivity>) -> Boolean)?,
    private val file: File?
) : (AsyncContext<StickerViewEditorActivity>) -> Unit {
    override fun invoke(it: AsyncContext<StickerViewEditorActivity>) {
        val svg = run {
            // The bare reference to Sharp.TAG is kept ahead of the parse; its effect is not visible
            // in this code.
            Sharp.TAG
            parseSvg(Sharp.loadString(svgString))
        }
        // A null drawer (unparseable SVG) still reaches the pending check below, so the download
        // is completed with no sticker added.
        val drawer = svg?.toCroppedPictureDrawer()
        // The file is written only when parsing succeeded, so file must be non-null in that case;
        // `!!` throws otherwise.
        if (svg != null)
            // The original string's bytes are saved, not a re-serialised picture; toByteArray uses
            // UTF-8.
            svgString.toByteArray().inputStream().use { input ->
                file!!.outputStream().use {
                    input.copyTo(it)
                }
            }

        // Only apply the result if this download is still the pending one for this media
        if (it.weakRef.get()?.pendingStickerDownloads?.get(downloadId.element) == media) {
            // One of three outcomes: no drawable (null), the old sticker reused, or a new sticker.
            val sticker = if (drawer == null) {
                null
            } else if (stickerToReplace != null) {
                if (recordReplace)
                    // Records the element state before replace() changes the sticker, so the edit
                    // can be undone.
                    it.weakRef.get()?.updateEditorElement(stickerToReplace)

                // replace changes the sticker in place, so the same object is returned and is
                // already in the view.
                stickerToReplace.replace(drawer, media, type)
                stickerToReplace
            } else {
                DrawableSticker(drawer, media, type)
            }

            // When modify returns true, it has placed the sticker itself; only the edit record and
            // completion run here, and the view is not touched.
            if (sticker != null && modify?.invoke(sticker, it) == true) {
                // modify ran on the background thread above; a null modify or a false result falls
                // through to the view path below.
                it.uiThread({
                    if (recordReplace && stickerToReplace != null)
                        StickerViewEditorActivity.recordStickerEdit(it, stickerToReplace)

                    // Completion runs on every path that passed the pending check; when the check
                    // fails, nothing here completes the download.
                    it.completeStickerDownload(downloadId.element)
                })

                return
            }

            it.uiThread({
                it.findViewById<StickerView>(ViewIds.stickerView).run {
                    if (sticker != null) {
                        // A replaced sticker is already in the view, so a redraw is enough; only a
                        // new one is added.
                        if (stickerToReplace == null)
                            addSticker(sticker)
                        else
                            invalidate()
                    }

                    if (recordReplace && stickerToReplace != null)
                        StickerViewEditorActivity.recordStickerEdit(it, stickerToReplace)

                    // Reached even when the sticker is null, so an unparseable SVG still clears
                    // its pending entry.
                    it.completeStickerDownload(downloadId.element)
                }
            })
        }
    }
}
