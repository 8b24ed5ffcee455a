/*
 * Handles the licensing result for a subscription sticker. When assets arrive, it checks their
 * licenses and passes the chosen asset's media back to addOrReplaceDrawableSticker together with
 * the sticker already placed. A null list just completes the pending download.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.checkLicenses
import com.dorderio.app.widget.stickerView.DrawableSticker
import app.model.BrandKitAsset
import app.model.BrandKitSourceAsset
import org.jetbrains.anko.AnkoAsyncContext
import kotlin.jvm.internal.Ref

internal class AddOrReplaceLicenseCallback(private val type: DrawableSticker.Type, private val sticker: DrawableSticker, private val modify: ((DrawableSticker, AnkoAsyncContext<StickerViewEditorActivity>) -> Boolean)?, private val downloadId: Ref.ObjectRef<String>) : (StickerViewEditorActivity, List<BrandKitAsset>?) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity, downloads: List<BrandKitAsset>?) {
        if (downloads != null) {
            activity.checkLicenses(downloads, null)
            // Prefers the first BrandKitSourceAsset; an empty list throws here, since last() has no
            // fallback.
            val asset = downloads.firstOrNull { it is BrandKitSourceAsset } ?: downloads.last()
            val media = asset.toMedia()
            // A source asset whose getType() returns 1 becomes ELEMENT, and any other asset keeps
            // the caller's type.
            val type = if ((asset as? BrandKitSourceAsset)?.getType() == 1) DrawableSticker.Type.ELEMENT else this.type

            activity.addOrReplaceDrawableSticker(media, type, false, sticker, false, modify)
        } else
            activity.completeStickerDownload(downloadId.element)
    }
}
