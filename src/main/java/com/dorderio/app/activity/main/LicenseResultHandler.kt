/*
 * Handles the result of licensing stock media and is called with the editor activity and the
 * licensed photos. A non-null list clears the shopping cart and places only the first photo, using
 * the stored flow. A null list removes the pending element id, then either calls setImageCached or
 * deletes the element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.StockMedia
import util.callEditorFunction

internal class LicenseResultHandler(
    private val wasIncludedInSubscription: Boolean,
    private val licenseable: StockMedia,
    private val replaceAsImage: Boolean,
    private val flow: MediaPickingFlow
) : (DesignEditorActivity, List<Media>?) -> Unit
{
    override fun invoke(activity: DesignEditorActivity, photos: List<Media>?) {
        activity.refresh(true)

        if (photos != null) {
            activity.clearShoppingCart {
                // An empty list still clears the cart but places nothing.
                photos.firstOrNull()?.let { photo ->
                    activity.placeSelectedPhotos(photo, flow, licensed = true)
                }
            }
        } else {
            if (wasIncludedInSubscription && !licenseable.includedInSubscription) {
                activity.pendingElementIds -= licenseable.willReplaceSvgId!!
                activity.setImageCached(licenseable, licenseable.willReplaceSvgId!!, replaceAsImage)
            } else {
                activity.pendingElementIds -= licenseable.willReplaceSvgId!!

                activity.webView?.callEditorFunction(licenseable.willReplaceSvgId!!, "delete")
            }
        }
    }
}
