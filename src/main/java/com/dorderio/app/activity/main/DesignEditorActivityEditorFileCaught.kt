/*
 * Handles a file-caught event from the editor. It takes the payload's url, uses its last path
 * segment as the file name, and reports to FileNotificationService. The report is progress when
 * findCachedFile finds a cached copy and failure otherwise.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.utilities.findCachedFile
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

internal class DesignEditorActivityEditorFileCaught(val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(params: JSONObject?, array: JSONArray?, text: String?) {
        // getString throws when "url" is missing, so only a null params object skips this handler;
        // substringAfterLast returns the whole url when it has no slash, e.g. "a/b/c.png" gives
        // "c.png".
        params?.getString("url")?.let { url ->
            val tempFileName = url.substringAfterLast('/', url)

            Logger2.d("Editor: File caught in catch file: $url")

            // A cached copy counts as downloaded, so progress is posted; otherwise failure is
            // posted with the url as its reason.
            if (activity.findCachedFile(url) != null)
                FileNotificationService.DownloadNotifications.postDownloadProgress(url, tempFileName)
            else
                FileNotificationService.DownloadNotifications.postDownloadFailed(url, tempFileName, url)
        }
    }
}
