/*
 * Dismiss handler that acts only when the shared cancel flag is true: it starts the project
 * download service for a single page of the editor's project as JPG, adding an extra that marks
 * the request as cancelling delayed sharing.
 */
package app.listeners3

import android.content.DialogInterface
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.core.util.startServiceSafely
import kotlin.jvm.internal.Ref

class DelayedSharingDismissListener(
    val cancelDelayedSharing: Ref.BooleanRef,
    val activity: DesignEditorActivity,
    val pageIndex: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        if (cancelDelayedSharing.element)
            // The page array holds pageIndex - 1, so a pageIndex of 3 requests page 2 in the
            // array; activity.project must be non-null, or the !! throws.
            activity.startServiceSafely(
                DownloadProjectService.createDownloadIntent(
                    activity,
                    activity.project!!,
                    Format.JPG,
                    "100",
                    false,
                    intArrayOf(pageIndex - 1)
                ).putExtra("cancel_delayed_sharing", true)
            )
    }
}
