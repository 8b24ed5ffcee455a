/*
 * Handles taps on a brand kit palette's more button and picks its behaviour from the shared
 * edit-mode flag. In edit mode, a tap passes false to setPaletteEditMode with the same views.
 * Otherwise it opens a tinted popup menu trimmed to the palette actions and hands item clicks to
 * PalettesMenuListener, which gets the same views, palette, endpoint and flag.
 */
package app.fragments

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.BrandKitAsset
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders
import com.dorderio.app.fragments.library.PalettesMenuListener
import app.menu.TintedPopupMenu
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref

class PaletteMenuClickListener(
  private val container: ViewGroup, private val moreButton: ImageView, private val tvName: TextView,
  private val context: BrandKitContext, private val viewHolder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder,
  private val fragment: BrandKitElementsWithPlaceholders<BrandKitAsset>, private val palette: BrandKitPalette,
  private val etName: EditTextWithOnBack, private val endpoint: String, private val editMode: Ref.BooleanRef
) : View.OnClickListener {
  override fun onClick(v: View) {
    // editMode is a shared Ref, so this listener and PalettesMenuListener read and change the same
    // state.
    if (editMode.element) {
      BrandKitElementsWithPlaceholders.setPaletteEditMode(
        this.editMode,
        this.etName,
        this.tvName,
        this.moreButton,
        this.container,
        this.fragment,
        false
      )
    } else {
      // Nothing is shown when the fragment has no activity.
      fragment.fragmentActivity?.let { activity ->
        TintedPopupMenu(activity, container, Gravity.END).apply {
          val name = palette.name
          // The overrides are set before inflate. A palette whose name is null or empty shows "add
          // name" instead of "edit name".
          setTitleOverrides(
            R.id.edit_name to if (name.isNullOrEmpty()) R.string.add_name else R.string.edit_name,
            R.id.delete to com.stripe.android.R.string.remove
          )
          inflate(R.menu.brand_kit_element)
          // The shared brand_kit_element menu is cut down to the items that apply to palettes.
          menu.removeItem(R.id.view)
          menu.removeItem(R.id.download)
          menu.removeItem(R.id.remove_background)
          menu.removeItem(R.id.create_design)
          menu.removeItem(R.id.edit)
          setOnMenuItemClickListener(PalettesMenuListener(container, moreButton, tvName, context, viewHolder,
            fragment, palette, etName, endpoint, editMode))
        }.show()
      }
    }
  }
}
