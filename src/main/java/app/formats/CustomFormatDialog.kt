/*
 * A smaller bottom-sheet dialog sets only width, height and unit, and has no name or standard-size
 * fields. It plugs these views into the same FormatCreatorView logic and forwards setup and state
 * saving to it. It dismisses itself when a "cmdFormatSelected" event carries its host activity's
 * hash.
 */
package app.formats

import androidx.fragment.app.Fragment
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dorderio.app.activity.main.FormatCreatorView
import com.dorderio.app.model.Event
import com.dorderio.app.widget.MaterialButtonToggleGroupWithoutCorners
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.button.MaterialButtonToggleGroup
import app.resources.ViewIds

class CustomFormatDialog : DialogScreenFragment(), FormatCreatorView {
    override val dialogType = Type.SHEET
    override val layoutRes = R.layout.dialog_custom_format
    override val screenName = "Custom Format"

    /**
     * Returning null tells the shared format logic that this layout has no name input.
     */
    override fun getNameField(): EditText? = null
    override fun getWidthField(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etWidth)
    override fun getHeightField(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etHeight)
    override fun getPaperSizeDropDown(): EditText? = null
    override fun getUnitDropDown(): MaterialButtonToggleGroup? = view?.findViewById<MaterialButtonToggleGroupWithoutCorners?>(ViewIds.rgUnit)
    /**
     * Fixed to false, unlike the add dialog, which allows custom formats once its name field
     * exists.
     */
    override fun isCustomFormatAllowed() = false
    override fun getCreateButton(): View? = view?.findViewById<Button?>(ViewIds.bCreate)
    override fun getFragment(): Fragment = this
    override fun getActivity6(): Activity? = activity

    override fun initScreen(savedInstanceState: Bundle?) {
        super<FormatCreatorView>.initScreen(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<DialogScreenFragment>.onSaveInstanceState(outState)
        // The interface's state is saved after the fragment's own, into the same bundle.
        super<FormatCreatorView>.onSaveInstanceState(outState)
    }

    fun onEventMainThread(event: Event) {
        when (event.id) {
            "cmdFormatSelected" -> {
                // Only the dialog whose host activity hash equals the event data closes; other
                // instances ignore the event.
                if (event.data == activity?.hashCode())
                    dismiss()
            }
        }
    }
}
