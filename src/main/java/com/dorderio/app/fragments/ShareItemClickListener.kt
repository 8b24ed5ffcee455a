/*
 * On click, forwards the share item, its title, the target package, its primary flag and the
 * supported formats to ExportOptions.shareWithPackage; a null title throws.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.network.Format

internal class ShareItemClickListener(
    private val exportOptions: ExportOptions,
    private val item: ExportOptions.ShareItem,
    private val packageName: String?,
    private val supportedFormats: Array<Format>
) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        exportOptions.shareWithPackage(item, item.title!!, packageName, item.primary, supportedFormats)
    }
}
