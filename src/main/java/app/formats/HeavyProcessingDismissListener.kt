package app.formats

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import okhttp3.Call

class HeavyProcessingDismissListener(val heavyProcessing: Ref.BooleanRef, val task: Call?) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // The flag is cleared before cancelling, so the shared flag is false even when no task
        // exists.
        heavyProcessing.element = false
        // Without a task there is nothing running to cancel
        task?.cancel()
    }
}
