/*
 * Starts an activity to share finished files, either through a dedicated reels action or the
 * general share intent. FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an
 * Activity. Any failure is logged and shown as an unsupported-operation toast.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.utilities.createShareIntent
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import resources.getString
import app.util.ThemeUtils.getString
import com.dorderio.core.util.log

class ShareIntentBlock(
    private val onDownload: OnDownload,
    private val uris: List<Uri>
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        try {
            if (onDownload.customIntentAction == "com.facebook.reels.SHARE_TO_REEL") {
                // Only the first URI is sent, with the format's MIME type, an app id extra and
                // read permission. An empty uris list throws into the catch.
                val reelsIntent = Intent(onDownload.customIntentAction)
                    .setDataAndType(uris.first(), onDownload.format.mimeType)
                    .putExtra("com.facebook.platform.extra.APPLICATION_ID", getString(R.string.facebook_app_id))
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // addFlags comes after setFlags so the read-URI grant is kept.
                reelsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(reelsIntent)
            } else {
                createShareIntent(
                    onDownload.project,
                    uris,
                    onDownload.shareToPackage,
                    if (onDownload.zip) "application/zip" else onDownload.format.mimeType
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let {
                    context.startActivity(it)
                }
            }
        } catch (t: Throwable) {
            t.log(6)
            context.showToastRes(R.string.unsupported_operation)
        }
    }
}
