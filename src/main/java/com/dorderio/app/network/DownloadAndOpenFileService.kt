/*
 * Downloads the file named by an intent's URL extra and reports progress through notifications
 * keyed by that URL. A display name is built from the optional item extra, an ongoing notification
 * is shown, and pingForLinkThatIsGenerating polls the link, relabelling that notification on each
 * progress message. On success a JSON record for the URL goes into user preferences, a finished
 * notification is posted and the progress one hidden; on failure a failure hint is posted instead.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.nullIfEmpty
import app.util.ThemeUtils.formatString
import com.dorderio.core.util.putJson
import app.util.ThemeUtils.getString
import com.dorderio.core.util.logError
class DownloadAndOpenFileService : FileDownloadService(0) {

    companion object {
        const val NO_FLAGS = 0
    }

    override fun processIntent(intent: Intent) {
        val url = intent.getStringExtra("argUrlString")

        if (url != null) {
            val fileName = url.substringAfterLast('/')

            // Keep the requested name, but make sure it carries the extension of the downloaded file
            val name = intent.getStringExtra("item").nullIfEmpty()?.let {
                // Appends the URL file's extension when the name lacks it, e.g. name "report" with
                // URL ".../a.pdf" gives "report.pdf", and "report.txt" gives "report.txt.pdf". If
                // the URL file has no dot, the name is kept as given.
                if ('.' in fileName && it.substringAfterLast('.') != fileName.substringAfterLast('.'))
                    "$it.${fileName.substringAfterLast('.')}"
                else
                    it
            } ?: fileName

            buildNotificationDefaults(url, name, indeterminate = true, ongoing = true)

            pingForLinkThatIsGenerating(url, this, 45, keepPinging, { _, messageRes ->
                buildNotificationDefaults(url, getString(messageRes), indeterminate = true, ongoing = true)
            }) { _, success, _ ->
                if (success) {
                    userPrefs().putJson(
                        "prefsKeyShareAfterDownload_$url",
                        OnDownload(Project.fromUrl(url, name), null, null, Format.JPG, false, false),
                        null
                    )

                    notifyDownloadFinished(
                        intent,
                        url,
                        name,
                        url,
                        "${getString(R.string.downloading_file)} ${getString(R.string.check_your_notifications_for_requested_download)}"
                    )

                    hideNotification(url, false)
                }
                else {
                    notifyFailureWithHint(
                        intent,
                        url,
                        formatString(R.string.failed_to_download_s, name)
                    )
                }
            }
        } else {
            logError(Exception("No URL set for download"))
            // With no URL to key by, the service's own string stands in as the notification key.
            hideNotification(toString(), true)
        }
    }

    override val statusText: String get() = getString(R.string.check_your_notifications_for_requested_download)
}
