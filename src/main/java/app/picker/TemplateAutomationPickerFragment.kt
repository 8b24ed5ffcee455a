/*
 * Lists every TemplateAutomationPickerAction with the inactive icon color and turns a click into
 * an event. Each event carries the fragment's int and long arguments. AUTOMATION posts either the
 * intro event or the start event, depending on the flag that the intro sets in its onCreate. VIEW
 * and EDITOR both post "cmdOpenTemplateEdit", and only EDITOR sets temp. Every click closes the
 * dialog.
 */
package app.picker

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.core.util.Logger2
import app.search.FragmentUtils
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAutomationPickerAction
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment

class TemplateAutomationPickerFragment : DialogOptionsFragment<TemplateAutomationPickerAction>() {

    override val screenName get() = "Template Automation Picker"

    override fun getItemIconRes(item: TemplateAutomationPickerAction) = R.color.iconInactive

    override fun onItemClick(position: Int, v: View) {
        val action = items[position]

        when (action) {
            TemplateAutomationPickerAction.AUTOMATION -> {
                // The intro is shown only until it has been seen once
                if (!Prefs.getPreferences(null).getBoolean("prefsKeyAutoCreateIntroShown", false))
                    // The first time, the intro is posted instead of the start event, and the
                    // intro's own try-now button then posts "cmdStartTemplateAutomationActivity".
                    Event("cmdShowTemplateAutomationIntro",
                        arg = FragmentUtils.getIntArg(this),
                        temp = false,
                        id = FragmentUtils.getLongArg(this)
                    ).post(0L)
                else
                    Event("cmdStartTemplateAutomationActivity",
                        arg = FragmentUtils.getIntArg(this),
                        temp = false,
                        id = FragmentUtils.getLongArg(this)
                    ).post(0L)
            }
            // VIEW and EDITOR share one event, and temp is true only for EDITOR, which is how the
            // receiver tells the two apart.
            TemplateAutomationPickerAction.VIEW,
            TemplateAutomationPickerAction.EDITOR ->
                Event("cmdOpenTemplateEdit",
                    arg = FragmentUtils.getIntArg(this),
                    temp = action == TemplateAutomationPickerAction.EDITOR,
                    id = FragmentUtils.getLongArg(this)
                ).post(0L)
            else -> {}
        }
        // The dialog is dismissed for every action, including values that post nothing.
        dismiss()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        Logger2.applyPadding(ThemeUtils.dpToPx(8), recyclerView as FixedRecyclerView)
    }

    override val cache get() = TemplateAutomationPickerAction.values().toList()
}
