/*
 * On dismissal, clears the heavy-processing flag, cancels any pending network call and finishes
 * the activity.
 */
package app.resources

import android.content.DialogInterface
import okhttp3.Call
import com.dorderio.app.VideoProjectRedirectActivity
import kotlin.jvm.internal.Ref

internal class VideoRedirectDismissListener(
    private val heavyProcessing: Ref.BooleanRef,
    private val job: Call?,
    private val activity: VideoProjectRedirectActivity
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // Reset before cancelling, so the shared flag already reads false once the call is
        // cancelled.
        heavyProcessing.element = false
        // With no job there is nothing running to cancel
        job?.cancel()
        activity.finish()
    }
}
