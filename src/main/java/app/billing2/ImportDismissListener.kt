/*
 * Closes the activity's dialog on dismissal unless the shared reacted flag shows that another
 * handler has already responded.
 */
package app.billing2

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class ImportDismissListener(private val reacted: Ref.BooleanRef, private val activity: ToolbarActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (!reacted.element)
            activity.dismissDialog()
    }
}
