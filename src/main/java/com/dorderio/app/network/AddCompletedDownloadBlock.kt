/*
 * Adds a file that is already on disk to the system DownloadManager list when invoked with a
 * Context. The file is read through the Ref holder only at call time, so the holder must be filled
 * by then. Any failure is logged, not thrown.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.certificates.R
import com.dorderio.app.utilities.appName
import app.util.ThemeUtils.formatString
import java.io.File
import kotlin.jvm.internal.Ref
import util.getDownloadManager
import com.dorderio.core.util.log

class AddCompletedDownloadBlock(
    private val file: Ref.ObjectRef<File>,
    private val onDownload: OnDownload
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        try {
            // Both true flags ask the media scanner to index the file and show a completion
            // notification.
            context.getDownloadManager().addCompletedDownload(
                file.element.name,
                formatString(R.string.s_download, appName()),
                true,
                onDownload.format.mimeType,
                file.element.path,
                file.element.length(),
                true
            )
        } catch (t: Throwable) {
            t.log(6)
        }
    }
}
