/*
 * Handles the palette row's popup menu. "Edit name" calls setPaletteEditMode with true on the same
 * editMode flag that EditNameListener clears. "Delete" shows a removal confirmation alert wired to
 * a PalettesSetupAlert, which gets the holder, fragment, endpoint, palette and context.
 */
package com.dorderio.app.fragments.library

import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.showAlertDialog
import kotlin.jvm.internal.Ref

class PalettesMenuListener(
    val setupView: ViewGroup,
    val moreButton: ImageView,
    val tvName: TextView,
    val context: BrandKitContext,
    val viewHolder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
    val fragment: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    val palette: BrandKitPalette,
    val etName: EditTextWithOnBack,
    val endpoint: String,
    val editMode: Ref.BooleanRef
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_name -> {
                BrandKitElementsWithPlaceholders.setPaletteEditMode(editMode, etName, tvName, moreButton, setupView, fragment, true)
            }
            R.id.delete -> {
                val etc = fragment.alertCompatResource(R.string.are_you_sure_you_would_like_to_remove_this_resource_q, null, PalettesSetupAlert(
                    viewHolder, fragment, endpoint, palette, context
                ))

                etc.showAlertDialog()
            }
        }

        // True is returned for every menu id, including ones not matched above, so the click
        // always counts as handled.
        return true
    }

}
