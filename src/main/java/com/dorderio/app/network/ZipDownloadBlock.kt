/*
 * Adds a finished archive to the DownloadManager, described by export_as_s filled with the
 * format's enum name. There is no try/catch here, so any error from addCompletedDownload reaches
 * the caller.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.certificates.R
import app.util.ThemeUtils.formatString
import java.io.File
import kotlin.jvm.internal.Ref
import util.getDownloadManager

class ZipDownloadBlock(
    private val zipFile: Ref.ObjectRef<File>,
    private val onDownload: OnDownload
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        context.getDownloadManager().addCompletedDownload(
            zipFile.element.name,
            formatString(R.string.export_as_s, onDownload.format.name),
            true,
            onDownload.format.mimeType,
            zipFile.element.path,
            zipFile.element.length(),
            true
        )
    }
}
