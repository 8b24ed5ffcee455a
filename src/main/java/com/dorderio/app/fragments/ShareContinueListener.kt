package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.network.Format

/**
 * Share alert button that goes on with the share as it is, keeping the project's own size.
 */
internal class ShareContinueListener(
    private val options: ExportOptions,
    private val item: ExportOptions.ShareItem,
    private val packageName: String,
    private val supportedFormats: Array<Format>
) : (DialogInterface) -> Unit {
    /**
     * Uses the item's title (empty when null) and its primary flag; the format is chosen again
     * from supportedFormats.
     */
    override fun invoke(dialog: DialogInterface) =
        options.shareWithPackage(item, item.title ?: "", packageName, item.primary, supportedFormats)
}
