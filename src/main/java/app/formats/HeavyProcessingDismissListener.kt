package app.formats

import android.content.DialogInterface
import com.dorderio.dynamic.VideoAssemblyService
import kotlin.jvm.internal.Ref
import tasks.CancelableTask

class HeavyProcessingDismissListener(val heavyProcessing: Ref.BooleanRef, val task: CancelableTask?) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // The flag is cleared before cancelling, so the shared flag is false even when no task
        // exists.
        heavyProcessing.element = false
        if (task != null)
            task.cancel()
        else
            VideoAssemblyService.defaultState
    }
}
