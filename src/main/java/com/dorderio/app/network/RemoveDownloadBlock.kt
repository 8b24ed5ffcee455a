/*
 * Cancels the given DownloadManager entry, which also deletes its file if one exists.
 */
package com.dorderio.app.network

import android.content.Context
import util.getDownloadManager

class RemoveDownloadBlock(private val downloadId: Long) : (Context) -> Unit {

    override fun invoke(context: Context) {
        context.getDownloadManager().remove(downloadId)
    }
}
