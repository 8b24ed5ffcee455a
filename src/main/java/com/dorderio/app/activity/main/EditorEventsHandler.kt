/*
 * Runs when the editor reports it has loaded: it clears the launch extras and resets the picker.
 * It then either takes the project ID from the payload or the activity and loads or refetches that
 * project, or fetches restrictions when there is no ID. It ends by sending the themed workarea
 * colour and fetching all pages.
 */
package com.dorderio.app.activity.main

import helpers.hexColor
import com.dorderio.app.utilities.prefs
import com.dorderio.certificates.R
import app.util.Prefs
import app.util.ThemeUtils
import extensions.evaluateScript
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

internal class EditorEventsHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jsonObject: JSONObject?, jsonArray: JSONArray?, text: String?) {
        activity.intent.removeExtra("argUrlString")
        activity.intent.removeExtra("argPreviewBlankSize")
        activity.intent.removeExtra("argPreviewRealSize")
        activity.intent.removeExtra("argPreviewUrl")
        activity.intent.removeExtra("argLicenseable")

        // A failed reset is only logged, so loading continues.
        try {
            activity.resetPullOutPicker()
        } catch (e: Throwable) {
            Logger2.caught(e)
        }

        if (jsonObject != null || activity.projectId != null) {
            // The payload's book_id wins; otherwise the branch condition guarantees projectId is
            // non-null.
            val newBookId = jsonObject?.getString("book_id") ?: activity.projectId!!
            activity.projectId = newBookId

            // Locks on the network callback, or on the activity when that is null, while it queues
            // the download and dismisses the connection snackbar.
            synchronized(activity.networkCallback ?: activity) {
                activity.isDownloadQueued = true

                try {
                    activity.connectionSnackbarRef?.get()?.dismiss()
                } catch (e: Throwable) {
                    Logger2.caught(e)
                }
            }

            Logger2.v("EDITOR_LOADED with projectId: ${activity.projectId!!}")

            Prefs.remove(prefs, "userPrefsKeyProjectCreatedWithoutOpening_${activity.projectId!!}")

            // A held project with a different ID is logged and dropped, which forces the refetch
            // below.
            if (activity.project != null && activity.project?.id?.toString() != activity.projectId) {
                "Loaded different project ID, was ${activity.project!!.id}, replaced by ${activity.projectId}".let {
                    Logger2.e(Exception(it))
                }

                activity.project = null
            }

            if (activity.project != null) {
                activity.onEditorLoaded()

                activity.toolsFragment?.refresh()
            }
            else {
                activity.refetchProject2(false, DesignEditorActivityEditorLoaded(activity))
            }
        } else {
            activity.fetchRestrictions()
        }

        activity.webView?.evaluateScript("AppBridge.editor.call('set_workarea_background_color', {color: '${hexColor(ThemeUtils.getColor(R.color.editor_background, activity))}'})")
        activity.fetchCurrentPage(fetchAllPages = true)
    }
}
