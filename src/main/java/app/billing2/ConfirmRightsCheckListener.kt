/*
 * Copies each check change into a shared BooleanRef, so dialog click handlers read the current
 * state when clicked.
 */
package app.billing2

import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class ConfirmRightsCheckListener(private val confirmedAllRights: Ref.BooleanRef) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, curChecked: Boolean) {
        confirmedAllRights.element = curChecked
    }
}
