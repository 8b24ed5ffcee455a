/*
 * Dismiss listener whose kind selects an action on the untyped target. Kind 0 adds translucent
 * navigation back to the ExportOptions activity window. Kind 1 nulls a shared object holder. Any
 * other kind dismisses RateExperience. The target must match the kind, or the cast throws.
 */
package app.callbacks

import android.content.DialogInterface
import android.view.WindowManager
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.fragments.tour.RateExperience
import kotlin.jvm.internal.Ref

class DismissHandler(
        private val target: Any,
        private val kind: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                (target as ExportOptions).activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val filterDialog = target as Ref.ObjectRef<Any?>
                filterDialog.element = null
            }
            else -> {
                (target as RateExperience).dismiss()
            }
        }
    }
}
