/*
 * Two screens make up a bottom-sheet dialog for creating a named paper format, handing its name,
 * width, height, standard-size and unit views to the shared FormatCreatorView logic. Each getter
 * looks its view up by id on every call, so it returns null until the layout exists. Setup and
 * state saving are forwarded to FormatCreatorView's own implementations. The dialog closes itself
 * when a "cmdAddCustomFormat" event carries its host activity's hash.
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

class AddFormatDialog : DialogScreenFragment(), FormatCreatorView {
    override val dialogType = Type.SHEET
    override val layoutRes = R.layout.dialog_add_format
    override val screenName = "Add Format"

    override fun getNameField(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etName)
    override fun getWidthField(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etWidth)
    override fun getHeightField(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etHeight)
    override fun getPaperSizeDropDown(): EditText? = view?.findViewById<TextInputEditText?>(ViewIds.etStandardSize)
    override fun getUnitDropDown(): MaterialButtonToggleGroup? = view?.findViewById<MaterialButtonToggleGroupWithoutCorners?>(ViewIds.rgUnit)
    /**
     * True only while the view exists and contains the name field, so custom formats are allowed
     * once the layout is inflated.
     */
    override fun isCustomFormatAllowed() = getNameField() != null
    override fun getCreateButton(): View? = view?.findViewById<Button?>(ViewIds.bCreate)
    override fun getActivity6(): Activity? = activity
    override fun getFragment(): Fragment = this

    override fun initScreen(savedInstanceState: Bundle?) {
        super<FormatCreatorView>.initScreen(savedInstanceState)
    }

    fun onEventMainThread(event: Event) {
        when (event.id) {
            "cmdAddCustomFormat" -> {
                // Matching on the activity's hash means only a dialog in the same activity as the
                // sender closes; with no activity, the null hash never equals the data.
                if (event.data == activity?.hashCode())
                    dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The fragment's state is written first, then FormatCreatorView adds its own entries to
        // the same bundle.
        super<DialogScreenFragment>.onSaveInstanceState(outState)
        super<FormatCreatorView>.onSaveInstanceState(outState)
    }
}
