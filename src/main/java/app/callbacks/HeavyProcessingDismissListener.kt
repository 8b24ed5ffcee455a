/*
 * On dismissal, clears the shared heavy-processing flag and cancels the OkHttp call, if one was
 * given.
 */
package app.callbacks

import android.content.DialogInterface
import okhttp3.Call
import kotlin.jvm.internal.Ref

class HeavyProcessingDismissListener(
        private val heavyProcessing: Ref.BooleanRef,
        private val processor: Call?
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        heavyProcessing.element = false
        processor?.cancel()
    }
}
