/*
 * Handles the reply to updating a content item. On success the content takes the asset as its
 * resource, plus the clone's library resource id and asset type, and is refreshed. On failure,
 * progress is hidden and the failure reported.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitContent

internal class UpdateResponseHandler(
    private val content: BrandKitContent,
    private val asset: BrandKitAsset,
    private val clone: BrandKitContent,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val andDo: (() -> Unit)?
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val response = data as ApiResponse<*>

        if (response.data != null) {
            content.setResource(asset)
            content.libraryResourceId = clone.libraryResourceId
            content.assetType = clone.assetType

            BrandKitElementsWithPlaceholders.refreshContent(placeholders, content)

            // invoke() returns Unit, never null, so hideProgress runs only when andDo is null.
            andDo?.invoke() ?: placeholders.hideProgress()
        } else {
            placeholders.hideProgress()
            placeholders.onRequestFailed(true)
        }
    }
}
