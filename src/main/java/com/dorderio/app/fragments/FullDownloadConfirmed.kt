/*
 * Dialog listener that carries the export choices fixed when the dialog was built and, on click,
 * passes them unchanged to ExportOptions.startDownload.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.network.Format

internal class FullDownloadConfirmed(
    private val exportOptions: ExportOptions,
    private val format: Format,
    private val highQuality: Boolean,
    private val transparentBackground: Boolean,
    private val split: Boolean,
    private val shrink: Boolean,
    private val shareToPackage: String?,
    private val multipleImagesAsZip: Boolean,
    private val customIntentAction: String?
) : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        // Argument order must match startDownload's parameters; several neighbours are Booleans,
        // so a swap still compiles.
        exportOptions.startDownload(format, highQuality, transparentBackground, split, shrink, shareToPackage, multipleImagesAsZip, customIntentAction)
    }
}
