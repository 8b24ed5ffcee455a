/*
 * Reacts to event bus answers for the page-selection request that matches requestId, and
 * unregisters after a selection or a cancellation. A non-empty page selection starts the export
 * service for those pages in the chosen format. An empty one shows a cancelled toast. The activity
 * is held weakly, so nothing runs if it is gone.
 */
package app.billing2

import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.startServiceCompat
import java.lang.ref.WeakReference

class PagesSelectedHandler(
    activity: ToolbarActivity,
    private val project: Project,
    private val requestId: String,
    private val format: ExportFormat
) {
    private val activityRef = WeakReference(activity)

    fun onEventMainThread(event: Event) {
        if (event.command == "cmdPagesSelected" && event.text == requestId) {
            unregisterFromEvents()
            // This is an unchecked cast, so a payload that is not an IntArray throws
            // ClassCastException.
            val selection = event.payload as IntArray
            val activity = activityRef.get()
            if (activity != null) {
                if (selection.isNotEmpty())
                    startServiceCompat(activity, PdfExportService.ExportIntents.createIntent(activity, project, requestId, project.title, format, selection))
                else
                    activity.showToastRes(R.string.request_cancelled)
            }
        } else if (event.command == "cmdPagesSelectionCancelled" && event.text == requestId) {
            unregisterFromEvents()
        }
    }
}
