/*
 * Leaves palette edit mode: it hides the soft keyboard for the name field, then passes all the
 * views and the shared edit-mode flag to setPaletteEditMode with false.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.BrandKitAsset
import com.dorderio.app.widget.EditTextWithOnBack
import kotlin.jvm.internal.Ref
import com.dorderio.app.utilities.hideKeyboard

internal class PaletteSetupEditHandler(
    private val container: ViewGroup,
    private val bMore: ImageView,
    private val tvName: TextView,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val etName: EditTextWithOnBack,
    private val editMode: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        placeholders.activity?.hideKeyboard(etName)
        // The Ref itself is passed, not its current value, so the callee works on the shared flag.
        BrandKitElementsWithPlaceholders.setPaletteEditMode(editMode, etName, tvName, bMore, container, placeholders, false)
    }
}
