/*
 * Dismiss listener that resets the shared heavy-processing flag to false when the dialog closes.
 */
package app.editor

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class HeavyProcessingDismissListener(private val heavyProcessing: Ref.BooleanRef) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        heavyProcessing.element = false
    }
}
