/*
 * Routes a compound button's state change by the integer kind: 0 stores it in a Ref.BooleanRef, 1
 * forwards it to FormatOrder.onSelectAllChecked, 2 shows or hides the etOther field of a
 * SetupBusiness, and any other value invokes target as a (Boolean) -> Unit. Each branch casts
 * target to the type it expects, so target and kind must be passed as a matching pair.
 */
package app.callbacks

import android.view.View
import android.widget.CompoundButton
import app.resources.ViewIds
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.fragments.tour.SetupBusiness
import com.dorderio.core.view.TextInputEditText
import kotlin.jvm.internal.Ref

/**
 * Checked-change listener that handles the change according to [kind] on its [target].
 */
class CheckedChangeListener(val target: Any, val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> (target as Ref.BooleanRef).element = isChecked
            1 -> FormatOrder.onSelectAllChecked(target as FormatOrder, buttonView, isChecked)
            2 -> {
                val business = target as SetupBusiness
                business.requireView().findViewById<TextInputEditText>(ViewIds.etOther).visibility = if (isChecked) View.VISIBLE else View.GONE
                if (!isChecked) {
                    // Unchecking also clears focus, so the field just hidden does not keep input
                    // focus.
                    business.requireView().findViewById<TextInputEditText>(ViewIds.etOther).clearFocus()
                }
            }
            else -> (target as (Boolean) -> Unit).invoke(isChecked)
        }
    }

}
