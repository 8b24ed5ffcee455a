/*
 * Dismiss listener with two actions. Kind 0 treats target as a heavy-processing flag, clears it
 * and cancels the optional OkHttp call held in extra. Any other kind calls target as a function,
 * passing extra as its Activity, so extra must be a non-null Activity.
 */
package app.callbacks

import android.app.Activity
import android.content.DialogInterface
import okhttp3.Call
import kotlin.jvm.internal.Ref

class ProcessingDismissHandler(
        private val target: Any,
        private val extra: Any?,
        private val kind: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                val heavyProcessing = target as Ref.BooleanRef
                val processor = extra as Call?
                heavyProcessing.element = false
                processor?.cancel()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val proceed = target as (Activity) -> Unit
                val activity = extra as Activity
                proceed(activity)
            }
        }
    }
}
