/*
 * Handles the id returned once an element is added. It stores the id on the stock media, licenses
 * or caches the media by purchase state, adds its layer and, for vectors, selects it after a
 * content event.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media

import com.dorderio.app.model.StockMedia

internal class PlaceVectorOrImageLicenseCallback(
    val activity: DesignEditorActivity,
    val licenseable: StockMedia?,
    val type: String,
    val isVector: Boolean
) : (String) -> Unit {
    override fun invoke(id: String) {
        // Strips surrounding double quotes from the raw id, so a quoted a1 becomes a1.
        val editorId = id.trim('"')

        licenseable?.willReplaceSvgId = editorId

        // Subscription is checked before paid, so an item that is both gets licensed rather than
        // cached.
        if (licenseable?.includedInSubscription == true && licenseable.purchaseJson != null) {
            activity.listenForImageConversion(licenseable, type)
            DesignEditorActivity.obtainLicenseAndPlaceOnCanvas(activity, licenseable as? Media ?: Media(Media.typeOnlineUrl).apply { copyLicenseDataFrom(licenseable) }, null)
        } else if (licenseable?.paid == true && licenseable.purchaseJson != null) {
            activity.listenForImageConversion(licenseable, type)
            activity.setImageCached(licenseable, editorId, false)
        }

        activity.addLayers(editorId)

        if (isVector)
            activity.editorBridge?.subscribeOnce("design.$type.create.content", PlaceVectorOrImageSelectCallback(activity, editorId))
    }
}
