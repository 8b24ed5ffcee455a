/*
 * Handles the reply to cloning a brand kit color: on a non-null payload the original asset takes
 * the clone's color code and replaces the placeholder under key with no success callback;
 * otherwise progress is hidden and the failure reported.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import app.model.BrandKitColor

internal class CloneCompletionHandler(
    private val asset: BrandKitColor,
    private val clone: BrandKitColor,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val key: String
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val response = data as ApiResponse<*>

        if (response.data != null) {
            asset.colorCode = clone.colorCode

            placeholders.replacePlaceholder(asset, key, null)
        } else {
            placeholders.hideProgress()
            placeholders.onRequestFailed(true)
        }
    }
}
