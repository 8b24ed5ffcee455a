/*
 * Logs an error record and then shares the download URL, not a file. The target is the App.WATTPAD
 * entry when shareToPackage matches its package, and the beta entry otherwise.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.shareToApp
import com.dorderio.core.util.logError
class ShareToWattpadBlock(
    private val onDownload: OnDownload,
    private val url: String
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        Exception("Sharing URL to Wattpad after download, shouldn't happen").logError()
        context.shareToApp(if (onDownload.shareToPackage == App.WATTPAD.packageName) App.WATTPAD else App.WATTPAD_BETA, url, "", "")
    }
}
