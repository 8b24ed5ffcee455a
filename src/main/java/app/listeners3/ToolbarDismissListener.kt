/*
 * Dismiss handler that acts only when the shared flag is false. For kind 0 it logs the editor's
 * pending upload ids as a choice to wait. For any other kind it finishes the activity.
 */
package app.listeners3

import android.content.DialogInterface
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.OrderPrintActivity
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2

internal class ToolbarDismissListener(
    val flag: Ref.BooleanRef,
    val activity: ToolbarActivity,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when (kind) {
            0 -> {
                // The casts tie kind to activity type: kind 0 needs a DesignEditorActivity, and
                // other kinds need an OrderPrintActivity, or the cast throws.
                val editor = activity as DesignEditorActivity
                if (!flag.element) {
                    Logger2.info("${editor.pendingUploadIds.joinToString()}: Cancel or wait? Chose wait")
                }
            }
            else -> {
                if (!flag.element)
                    (activity as OrderPrintActivity).finish()
            }
        }
    }
}
