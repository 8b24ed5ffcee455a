/*
 * One checked-change listener whose integer kind picks one of three reactions, casting the untyped
 * target to match. Kind 0 copies the checked state into a shared boolean holder. Kind 1 shows or
 * hides the etOther field in SetupProjects. Any other kind drives the password controls of
 * ExportRawPdfFragment. A target of the wrong type for its kind throws ClassCastException on the
 * first callback.
 */
package app.callbacks

import android.view.View
import android.widget.CompoundButton
import app.billing2.ExportRawPdfFragment
import com.dorderio.app.fragments.tour.SetupProjects
import com.dorderio.certificates.R
import com.dorderio.core.view.Switch
import com.dorderio.core.view.TextInputEditText
import kotlin.jvm.internal.Ref

class CheckedChangeHandler(
        private val target: Any,
        private val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                (target as Ref.BooleanRef).element = isChecked
            }
            1 -> {
                with(target as SetupProjects) {
                    requireView().findViewById<TextInputEditText>(R.id.etOther).visibility = if (!isChecked) View.GONE else View.VISIBLE
                    // Focus is cleared only when hiding, so a gone field does not stay focused.
                    if (!isChecked)
                        requireView().findViewById<TextInputEditText>(R.id.etOther).clearFocus()
                }
            }
            else -> {
                with(target as ExportRawPdfFragment) {
                    // Checking this button unchecks the password switch and empties the password
                    // before the switch is disabled; unchecking only re-enables it.
                    if (isChecked) {
                        requireView().findViewById<Switch>(R.id.sSetPassword).isChecked = false
                        requireView().findViewById<TextInputEditText>(R.id.etPassword).text = null
                    }
                    requireView().findViewById<Switch>(R.id.sSetPassword).isEnabled = !isChecked
                }
            }
        }
    }
}
