package app.callbacks

import android.widget.CompoundButton
import com.dorderio.core.preference.SwitchPreference
import kotlin.jvm.internal.Ref

/**
 * Checked-change listener that either stores the state in a [Ref.BooleanRef] or applies it to a [SwitchPreference], depending on [kind].
 */
class PreferenceCheckedListener(val target: Any, val kind: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> (target as Ref.BooleanRef).element = isChecked
            else -> (target as SwitchPreference).takeIf { it.callChangeListener(isChecked) }?.setChecked(isChecked)
        }
    }

}
