/*
 * When the palette name field gets the back action, calls setPaletteEditMode with false on the
 * shared editMode flag and views, taking the palette row out of name editing. The entered text is
 * not used.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.BrandKitAsset
import com.dorderio.app.widget.EditTextWithOnBack
import kotlin.jvm.internal.Ref

class EditNameListener(
    val setupView: ViewGroup,
    val moreButton: ImageView,
    val tvName: TextView,
    val fragment: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    val etName: EditTextWithOnBack,
    val editMode: Ref.BooleanRef
) : EditTextWithOnBack.OnBackListener {
    override fun onBack(ctrl: EditTextWithOnBack, text: String) {
        BrandKitElementsWithPlaceholders.setPaletteEditMode(editMode, etName, tvName, moreButton, setupView, fragment, false)
    }

}
