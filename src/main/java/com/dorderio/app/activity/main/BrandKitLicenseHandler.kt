/*
 * Handles the result of licensing stock media as a brand-kit asset. It is called with the editor
 * activity and the returned asset list. A non-null list registers licenses for its brand-kit
 * assets, then places or opens the first asset of the expected type. A null list removes the
 * pending element id, then either calls setImageCached or deletes the element in the web editor.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Media
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.checkLicenses
import app.model.BrandKitAsset
import app.model.BrandKitSourceAsset
import util.callEditorFunction

internal class BrandKitLicenseHandler(
    private val replaceAsImage: Boolean,
    private val licenseable: StockMedia,
    private val wasIncludedInSubscription: Boolean,
    private val expectingType: BrandKitAssetType
) : (DesignEditorActivity, List<Any?>?) -> Unit
{
    override fun invoke(activity: DesignEditorActivity, assets: List<Any?>?) {
        activity.refresh(true)

        if (assets != null) {
            activity.checkLicenses(assets.filterIsInstance<BrandKitAsset>(), null)

            // Picks the first asset whose parsed type equals expectingType. The safe cast turns no
            // match, or a match that isn't a BrandKitSourceAsset, into null.
            val firstElement = assets.firstOrNull {
                it as BrandKitAsset
                BrandKitAssetType.parse(it.type) == expectingType
            } as? BrandKitSourceAsset

            if (replaceAsImage && firstElement != null) {
                activity.clearShoppingCart {
                    // The placed media carries over willReplaceSvgId from the licensed stock
                    // media.
                    activity.placeSelectedPhotos(firstElement.toMedia().apply {
                        willReplaceSvgId = licenseable.willReplaceSvgId
                    }, null, licensed = true)
                }
            } else {
                if (firstElement != null) {
                    activity.openEditorPage(firstElement, licenseable.willReplaceSvgId!!)
                } else {
                    // With no matching source asset, it falls back to an online-url Media that
                    // holds the stock media's license data.
                    val temp = Media(Media.typeOnlineUrl).apply {
                        copyLicenseDataFrom(licenseable)
                    }

                    activity.clearShoppingCart {
                        activity.placeSelectedPhotos(temp, null, licensed = true)
                    }
                }
            }
        } else {
            // Only a change from included to not included in the subscription keeps the element
            // through setImageCached. Otherwise the element is deleted. Both paths need
            // willReplaceSvgId to be non-null.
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
