/*
 * Receives the preview size and decides how to place the selected element on the canvas. A paid
 * element is first deferred through a save. Stickers go through a web command. Icon-like elements
 * from no provider or "noun_project" are placed as vector or image. Other providers are placed
 * with license data only when no license payment is shown.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.httpClient
import com.dorderio.core.util.enumName
import helpers.runWebCommand
import org.json.JSONObject

class HandleElementSizeCallback(
    private val element: EditorElement, private val activity: DesignEditorActivity,
    private val previouslyDeferredEvent: Event?,
    private val event: Event
) : (Size) -> Unit {
    override fun invoke(previewSize: Size) {
        // The event is deferred only once. When previouslyDeferredEvent is set, or a background
        // removal is running, the element goes on to the branches below.
        if (element.paid && activity.backgroundRemovalsInProgress.isEmpty() && previouslyDeferredEvent == null) {
            activity.pendingEvent = event
            activity.runActionOnSave(DesignEditorActivity.ActionOnSave.DEFER_EVENT, false)
        } else if (element.provider == null || element.provider == "noun_project") {
            // An element whose url equals its id is treated as a sticker. It is sized to 0.65 of
            // the preview, and element.size must be non-null or this throws.
            if (element.url == element.id) {
                activity.run {
                    val (size, position) = DesignEditorActivity.fitSizeAndOffset(element.size!!, previewSize, 0.65f)

                    val data = JSONObject()
                        .put("sticker_id", element.id)
                        .put("size", size)
                        .put("position", position)
                        .put("thumb_src", element.thumbUrl)

                    webView?.runWebCommand(
                        "sticker",
                        data.toString(),
                        onFailure = AddStickerErrorHandler(this),
                        onSuccess = AddStickerResultHandler(this)
                    )
                }
            } else if (element.cleanIcon && element.size != null) {
                activity.placeVectorOrImageOnCanvas(
                    BrandKitAssetType.ICON.enumName(), true, element.thumbUrl!!,
                    element.size!!.fitSize(previewSize, 0.75f), element.url
                )
            } else if (element.size != null) {
                activity.placeVectorOrImageOnCanvas(
                    BrandKitAssetType.ICON.enumName(), false, element.thumbUrl!!,
                    element.size!!.fitSize(previewSize, 0.75f)
                )
            }
        } else if (!element.includedInSubscription || !activity.showMediaLicensePayment()) {
            activity.apply {
                // Records the pending text as the SVG this element will replace before the image
                // data is set.
                element.willReplaceSvgId = pendingText
                setImagesData(element)
                val client = httpClient
                val data = JSONObject()
                // Only "sstk" elements carry external source, license id and keep_box_size. For
                // other providers the JSON stays empty.
                if (element.provider == "sstk") {
                    data.put("external_source", element.provider!!)
                    data.put("external_id", element.licenseId)
                    data.put("keep_box_size", true)
                }

                if (element.isVector && element.cleanIcon) {
                    placeVectorOrImageOnCanvas(BrandKitAssetType.ICON.enumName(), true, element.thumbUrl!!,
                            element.size!!.fitSize(previewSize, .75f), element.url, data, element)
                } else {
                    // Anything not both vector and clean icon is placed as an online-URL photo,
                    // copying the element's license data.
                    placeSelectedPhotos(Media(Media.typeOnlineUrl).apply {
                        copyLicenseDataFrom(element)
                    }, null, previewSize = previewSize)
                }
            }
        }
    }
}
