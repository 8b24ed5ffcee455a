/*
 * Bottom sheet warning about template placeholders, with an ignore button and an edit button.
 */
package app.picker

import android.os.Bundle
import app.resources.ViewIds
import com.dorderio.app.fragments.tour.SwitchClickListener
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.Button

class TemplatePlaceholdersWarningFragment : DialogScreenFragment() {

    override val layoutRes = R.layout.dialog_template_placeholders_warning

    override val dialogType get() = DialogScreenFragment.Type.SHEET

    override val screenName get() = "TemplatePlaceholdersWarning"

    override fun initScreen(savedInstanceState: Bundle?) {
        // Ignoring hands the result to the automation screen, which goes on, and closes the sheet.
        requireView().findViewById<Button>(ViewIds.bIgnore).setOnClickListener(SwitchClickListener(this, 6))

        // Edit only closes the sheet and posts no event and no result.
        requireView().findViewById<Button>(ViewIds.bEdit).setOnClickListener {
            dismiss()
        }
    }
}
