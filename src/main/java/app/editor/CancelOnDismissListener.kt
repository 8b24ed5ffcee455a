/*
 * Dismiss listener that clears the shared heavy-processing flag and cancels the given HTTP call,
 * if any, when a dialog closes.
 */
package app.editor

import android.content.DialogInterface
import okhttp3.Call
import com.dorderio.dynamic.VideoAssemblyService
import kotlin.jvm.internal.Ref

class CancelOnDismissListener(private val heavyProcessing: Ref.BooleanRef, private val task: Call?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        heavyProcessing.element = false
        task?.cancel()
    }
}
