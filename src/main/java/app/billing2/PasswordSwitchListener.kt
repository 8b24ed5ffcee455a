/*
 * Switch listener that either records the state in a shared flag or updates the password controls
 * of the export sheet.
 */
package app.billing2

import android.view.View
import android.widget.CompoundButton
import kotlinx.android.synthetic.main.dialog_export_raw_pdf.*
import kotlin.jvm.internal.Ref

class PasswordSwitchListener(private val target: Any, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(switch: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            // Kind 0 only stores the state; any other kind treats target as ExportRawPdfFragment,
            // so set-password and remove-password can never both be on.
            0 -> (target as Ref.BooleanRef).element = isChecked
            else -> {
                val f = target as ExportRawPdfFragment
                if (isChecked)
                    f.sRemovePassword.isChecked = false

                f.sRemovePassword.isEnabled = !isChecked

                f.tilPassword.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
    }
}
