/*
 * Shows a text field in a pull-out panel and relays every edit to the editor as a cmdTextChanged
 * event. onCreate reads JSON restrictions and an element type from the arguments. onCreateView
 * then registers its views with the textEditor holder, loads the current text and selects the
 * placeholder. It also wires the back, long-press and click handlers, hides the font button unless
 * the element type or the restrictions allow it, and opens the keyboard. resumed is true only
 * between onResume and onPause.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.showKeyboard
import com.dorderio.app.utilities.test.textEditor
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.view.ImageView
import app.search.FragmentUtils
import app.search.ResourceToastListener
import com.dorderio.core.util.Logger2
import org.json.JSONObject
import app.util.ThemeUtils

class PullOutTextEditor : ScreenFragment() {

    private var resumed = false
    /**
     * Empty by default, so optJSONObject yields null and isAllowed receives null when no
     * restrictions are passed.
     */
    private var restrictions = JSONObject()
    private var elementType = ElementType.text

    override val screen = Screen.PULL_OUT_TEXT_EDITOR

    override fun onCreateView(savedInstanceState: Bundle?) {
        textEditor.button.font.set(view?.findViewById<ImageView>(R.id.ivEditorShowFont))
        textEditor.button.close.set(view?.findViewById<ImageView>(R.id.ivEditorHideKeyboard))
        textEditor.textField.text.set(view?.findViewById<EditTextWithOnBack>(R.id.editText))

        val text = FragmentUtils.getText(this)
        requireView().findViewById<EditTextWithOnBack>(R.id.editText).setText(text)

        // Select the placeholder so typing replaces it
        if (text == ThemeUtils.getString(R.string.double_tap_on_text_to_edit)) {
            // Selection errors are logged at level 6 and otherwise ignored, so the field still
            // opens.
            try {
                requireView().findViewById<EditTextWithOnBack>(R.id.editText).setSelection(0, text.length)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        }

        requireView().findViewById<EditTextWithOnBack>(R.id.editText).addAfterTextChangedListener { s ->
            Event("cmdTextChanged", if (s.isNotEmpty()) s.toString() else ThemeUtils.getString(R.string.double_tap_on_text_to_edit)).post(0)
        }

        requireView().findViewById<EditTextWithOnBack>(R.id.editText).setOnEditTextImeBackListener(object : EditTextWithOnBack.OnBackListener {
            override fun onBack(ctrl: EditTextWithOnBack, text: String) {
                // The first back press only drops focus; a second press, with focus already gone,
                // leaves through goBack.
                if (ctrl.hasFocus()) ctrl.clearFocus()
                else goBack()
            }
        })

        requireView().findViewById<EditTextWithOnBack>(R.id.editText).setOnFocusChangeListener { _, _ ->
        }

        requireView().findViewById<ImageView>(R.id.ivEditorHideKeyboard).let { view ->
            view.setOnLongClickListener(ResourceToastListener(R.string.done, view))
        }

        requireView().findViewById<ImageView>(R.id.ivEditorShowFont).let { view ->
            view.setOnLongClickListener(ResourceToastListener(R.string.action_font, view))
        }

        requireView().findViewById<ImageView>(R.id.ivEditorHideKeyboard).setOnClickListener {
        }

        // The font button stays when the element type is text, or when the restrictions under the
        // text key allow text_font_family; otherwise it is hidden.
        if (elementType.isText || isAllowed("text_font_family", restrictions.optJSONObject(ElementType.text.key)))
            requireView().findViewById<ImageView>(R.id.ivEditorShowFont).setOnClickListener {
            }
        else requireView().findViewById<ImageView>(R.id.ivEditorShowFont).visibility = View.GONE

        activity?.showKeyboard(requireView().findViewById<EditTextWithOnBack>(R.id.editText))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.takeIf { it.containsKey("argRestrictions") }?.let {
            // The !! throws if the key is present but holds a null string, and a malformed string
            // makes the JSONObject constructor throw.
            restrictions = JSONObject(it.getString("argRestrictions")!!)
        }

        arguments?.takeIf { it.containsKey("argElementType") }?.let {
            // The integer is an index into ElementType.values(), so a value out of range throws
            // instead of falling back to text.
            elementType = ElementType.values()[it.getInt("argElementType")]
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun getLayoutId() = R.layout.fragment_pull_out_text_editor
}
