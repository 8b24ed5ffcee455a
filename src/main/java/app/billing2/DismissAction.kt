/*
 * Dismiss listener whose reaction depends on kind, and which does nothing once the shared accepted
 * flag is true.
 */
package app.billing2

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class DismissAction(private val accepted: Ref.BooleanRef, private val target: Any?, private val kind: Int) :
    DialogInterface.OnDismissListener {
    /**
     * Kind 0 casts target to ToolbarActivity and closes its dialog; any other kind casts it to a
     * nullable function and calls it if present.
     */
    override fun onDismiss(dialog: DialogInterface?) = when (kind) {
        0 -> (target as ToolbarActivity).run { if (!accepted.element) dismissDialog() }
        else -> { (target as kotlin.jvm.functions.Function0<Unit>?).run { if (!accepted.element && this != null ) invoke() } }
    }
}
