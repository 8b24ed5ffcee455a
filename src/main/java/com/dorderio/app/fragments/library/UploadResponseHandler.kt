/*
 * Handles the reply to uploading a brand kit asset of the given type. A payload with an id becomes
 * a new asset flagged justCreated; otherwise progress is hidden and the failure reported. When
 * deleteOld is false, the asset is added to the brand kit context, an items-updated event is
 * posted and its placeholder is replaced at once. When deleteOld is true, the placeholder is
 * replaced first. Only its success callback sends a DELETE for the old asset, adds the new asset
 * to the context, prunes the old one from cached lists on 204 and posts the event.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitCacheMap
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.model.getBrandKitIcons
import com.dorderio.app.model.getBrandKitImages
import com.dorderio.app.model.getBrandKitItems
import com.dorderio.app.model.getBrandKitLogos
import com.dorderio.app.model.getBrandKitPalettes
import com.dorderio.app.model.getBrandKitSections
import com.dorderio.app.model.getBrandKitTexts
import com.dorderio.app.model.getBrandKitVideos
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import org.json.JSONObject
import app.resources.EnvironmentConfig.getApiUrl as apiHost

internal class UploadResponseHandler(
    private val assetType: BrandKitAssetType,
    private val deleteOld: Boolean,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val placeholderKey: String, // Used to identify the now finished placeholder
    private val oldAsset: BrandKitAsset
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val response = p1 as ApiResponse<*>

        val data = response.data
        // A payload without an id yields null and falls to the failure branch, as does a null
        // payload.
        val asset = if (data != null && data.has("id")) assetType.createAsset(response.data as JSONObject, true) else null

        if (asset != null) {
            asset.justCreated = true

            if (deleteOld) {
                placeholders.replacePlaceholder(
                    replacement = asset,
                    placeholderKey = placeholderKey,
                    onSuccess = {
                        FirestarterK<Any>(
                            placeholders.activity,
                            "${assetType.buildEndpoint(placeholders.brandKitContext.isCompany)}/${oldAsset.id}",
                            env = apiHost(),
                            method = MethodType.DELETE
                        ) { result ->
                            placeholders.hideProgress()

                            // In this path the new asset joins the context only after the DELETE
                            // reply arrives, whatever its code.
                            asset.addToContext(placeholders.brandKitContext, asset.folderId, false)

                            // Only a 204 reply prunes the old asset; any other code leaves the
                            // cached lists unchanged but still posts the event below.
                            if (result.code == 204) {
                                // Color, font, palette and content lists are wrapped under key 0L
                                // so every type is handled as a map of lists; a null list gives an
                                // empty map and nothing is removed.
                                val items: Map<Long, MutableList<out BrandKitAsset>> = when (assetType) {
                                    BrandKitAssetType.COLOR -> LinkedHashMap<Long, MutableList<out BrandKitAsset>>().apply {
                                        placeholders.brandKitContext.getBrandKitSections()?.let { set(0L, it) }
                                    }
                                    BrandKitAssetType.IMAGE -> placeholders.brandKitContext.getBrandKitImages()
                                    BrandKitAssetType.LOGO -> placeholders.brandKitContext.getBrandKitLogos()
                                    BrandKitAssetType.ICON -> placeholders.brandKitContext.getBrandKitIcons()
                                    BrandKitAssetType.VIDEO -> placeholders.brandKitContext.getBrandKitVideos()
                                    BrandKitAssetType.TEXT -> placeholders.brandKitContext.getBrandKitTexts()
                                    BrandKitAssetType.FONT -> mutableMapOf<Long, MutableList<out BrandKitAsset>>().apply {
                                        placeholders.brandKitContext.getBrandKitFonts()?.let { set(0L, it) }
                                    }
                                    BrandKitAssetType.FOLDER -> placeholders.brandKitContext.getBrandKitCacheMap()
                                    BrandKitAssetType.PALETTE -> mutableMapOf<Long, MutableList<out BrandKitAsset>>().apply {
                                        placeholders.brandKitContext.getBrandKitPalettes()?.let { set(0L, it) }
                                    }
                                    BrandKitAssetType.CONTENT -> mutableMapOf<Long, MutableList<out BrandKitAsset>>().apply {
                                        placeholders.brandKitContext.getBrandKitItems()?.let { set(0L, it) }
                                    }
                                }

                                // Removes at most the first match in each list; e.g. if id 42 sits
                                // in two lists, one entry goes from each.
                                for (list in items.values) {
                                    val index = list.indexOfFirst { it.id == oldAsset.id }
                                    if (index > -1)
                                        list.removeAt(index)
                                }
                            }

                            // Carries assetType itself, while the branch without deletion posts
                            // the type returned by addToContext.
                            Event("cmdBrandKitItemsUpdated", value = assetType, flag = true).post(0L)
                        }
                    }
                )
            } else {
                val type = asset.addToContext(placeholders.brandKitContext, asset.folderId, false)
                Event("cmdBrandKitItemsUpdated", value = type, flag = true).post(0L)

                placeholders.replacePlaceholder(asset, placeholderKey, null)
            }
        } else {
            placeholders.hideProgress()
            placeholders.onRequestFailed(true)
        }
    }
}
