package com.dorderio.app.fragments.library

import android.view.View
import android.widget.TextView
import app.fragments.FontDeleteMenuListener
import app.menu.TintedPopupMenu
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.bkfonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.withArgs
import org.json.JSONObject

/**
 * First page of the brand assets: the company logos and the colour palettes as sections, then the
 * brand kit fonts. A search filters the fonts by family here instead of asking the server.
 */
class BrandKit : BrandKitElementsWithPlaceholders<BrandKitFont>() {
    override val screen = Screen.BRAND_KIT

    override val assetType: BrandKitAssetType get() = BrandKitAssetType.FONT

    override val cachedItems: MutableList<BrandKitFont>? get() = brandKitContext.bkfonts

    override val sectionTypes: List<String>
        get() = if (query.isNotEmpty() || hasNoKitId) emptyList() else listOf(LOGOS, PALETTES)

    override val cache: List<BrandKitFont>
        get() = super.cache.orEmpty().filter { query.isEmpty() || it.family.contains(query, ignoreCase = true) }

    override fun saveItems(array: ArrayList<BrandKitFont>?) {
        brandKitContext.bkfonts = array
    }

    override fun parseItem(item: JSONObject): BrandKitFont = BrandKitFont(item)

    override fun cloneItem(item: BrandKitFont): BrandKitFont = item.clone()

    override fun newItemWithNames(type: String): BrandKitFont = BrandKitFont(type = type)

    /** Adding a font offers its sources: upload, Google Fonts, device. */
    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        if (checkAccess("Brand Kit Fonts"))
            // The font sources open only when checkAccess passes.
            toolbarActivity?.show(DialogScreen.FONT_SOURCES.create().withArgs("argBrandKitContext" to brandKitContext.ordinal), false)
    }

    fun delete(font: BrandKitFont) {
        font.remove()
    }

    override fun showOptions(position: Int, v: View) {
        val font = items.getOrNull(position) ?: return

        TintedPopupMenu(fragmentActivity ?: return, v).apply {
            inflate(R.menu.brand_kit_element)
            // The menu is shared with the other brand kit elements, so the items that do not apply
            // to a font are removed.
            listOf(R.id.view, R.id.edit, R.id.edit_name, R.id.create_design, R.id.remove_background, R.id.download).forEach { menu.removeItem(it) }
            setOnMenuItemClickListener(FontDeleteMenuListener(this@BrandKit, font))
        }.show()
    }

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        0 -> R.layout.item_brand_kit_font
        // View types 1 and 2 both use the add layout. Other types go to the superclass.
        1, 2 -> R.layout.item_brand_kit_font_add
        else -> super.getLayoutRes(viewType)
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<BrandKitFont> = when (viewType) {
        0 -> FontViewHolder(v)
        else -> super.createViewHolder(viewType, v)
    }

    inner class FontViewHolder(v: View) : ElementViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: BrandKitFont) {
            super.bind(position, item)

            tvName.text = item.family
            // Cleared so a recycled row does not keep the previous font's typeface while the new
            // one loads.
            tvName.typeface = null

            // With no family, the name stays in the default typeface.
            val brandKitFamily = brandKitContext.toFontFamilies(listOf(item)).firstOrNull() ?: return
            // Fonts loads typefaces of its own family type, so the family and styles are handed over.
            val family = app.model.FontFamily(brandKitFamily.family).also { it.styles = brandKitFamily.styles }
            Fonts.loadDefaultFont(fragmentActivity ?: return, family) { typeface ->
                // The holder may show another font by the time the typeface is loaded.
                if (tvName.text == item.family)
                    tvName.typeface = typeface
            }
        }

        /**
         * Left empty so a font row ignores the edit-focus switch.
         */
        override fun setEditFocusable(editFocusable: Boolean) {}
    }
}
