/*
 * Lists brand-kit text assets in a grid. A tap on a tile picks the text, or posts its default
 * content as a text-change event, or (in edit mode) opens a dialog to rewrite that content. The
 * More menu flips editMode and refreshes the adapter; editMode then decides the item layout, the
 * empty layout and the empty view type. Add tiles open a dialog that creates a text with a preset
 * font, settings and colour. Items are cached in brandKitCacheMapE under dataKey, and clones are
 * rebuilt from their JSON with the id put back.
 */
package com.dorderio.app.fragments.library

import android.view.MenuItem
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.Event
import com.dorderio.app.model.TextSettings
import com.dorderio.app.model.brandKitCacheMapE
import com.dorderio.app.utilities.convertColor
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.showEditTextDialogFragment
import com.dorderio.core.util.toolbarActivity
import kotlin.math.max
import app.fragments.BrandKitClickListener
import app.model.FontFamily
import app.model.FontVariant
import app.model.TextAsset
import org.json.JSONObject
import app.menu.TintedPopupMenu

class BrandKitTexts : BrandKitElementsWithPlaceholders<TextAsset>() {
    companion object {
        private const val TYPE_ITEM = 0
    }

    override val screen: Screen = Screen.BRAND_KIT_TEXTS

    /** While on, a tap on a text edits its default content instead of picking it. */
    var editMode = false

    /** The menu of the More row: Edit switches the edit mode of the texts. */
    fun onMoreMenuItemClick(item: MenuItem): Boolean {
        // Other menu items return false, so they stay unhandled here.
        if (item.itemId != R.id.edit)
            return false

        editMode = !editMode
        // The refresh is needed because getLayoutRes, emptyLayoutId and emptyViewType all read
        // editMode; without it, tiles on screen keep their old layout.
        refreshAdapter()
        return true
    }

    override fun onItemClick(position: Int, v: View) {
        val item = items[position]
        // Add tiles are checked first, so they open the add dialog even in edit mode.
        if (item.type == "ADD" || item.type == "ADD_EXTRA") {
            setFolder(item.type)
        } else if (editMode && brandKitContext.isEditable) {
            editContent(item)
        } else if (!textChangeOnly) {
            selectItem(item)
        } else if (checkAccess(sourceUse = true)) {
            if (brandKitContext.hasTransparentAppBar)
                toolbarActivity?.setAppBarExpanded(true)

            Event("cmdTextChanged", item.defaultContent, 0, null, null, null, null, null, null, true).post(0L)
        }
    }

    /** Edits the default content of [item], from a tap in edit mode or the Edit of its menu. */
    fun editContent(item: TextAsset) {
        showEditTextDialogFragment(this,
            R.string.default_content,
            R.string.enter_your_text_here,
            item.defaultContent,
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            null,
            { newContent ->
                item.takeIf { newContent != item.defaultContent }?.run {
                    // The lambda returns null to close the dialog, or a string resource to show as
                    // an error. Unchanged text gives null through takeIf and saves nothing.
                    // Clearing a text whose content is already null or empty also closes it.
                    // Clearing a non-empty text returns must_not_be_empty.
                    when {
                        newContent.isEmpty() && defaultContent.isNullOrEmpty() -> null
                        newContent.isNotEmpty() -> {
                            item.update(null) { it.defaultContent = newContent }
                            null
                        }
                        else -> R.string.must_not_be_empty
                    }
                }
            }
        )
    }

    override fun saveItems(list: ArrayList<TextAsset>?) {
        // A null list removes the cache entry instead of storing null.
        if (list != null) brandKitContext.brandKitCacheMapE[dataKey] = list else brandKitContext.brandKitCacheMapE.remove(dataKey)
    }

    /**
     * The cast is unchecked; the entry is trusted to be the list that saveItems stored.
     */
    override val cachedItems: MutableList<TextAsset>?
        get() = brandKitContext.brandKitCacheMapE[dataKey] as MutableList<TextAsset>?

    override fun newItemWithNames(s: String) = TextAsset(s)

    override fun showOptions(position: Int, v: View) {
        val item = items[position]
        // The name entry reads Add name while the item has no name yet.
        val title = if (!item.name.isNullOrEmpty()) R.string.edit_name else R.string.add_name
        TintedPopupMenu(activity ?: return, v, Gravity.BOTTOM or Gravity.END).apply {
            setTitleOverrides(
                R.id.edit to R.string.edit,
                R.id.edit_name to title,
                R.id.delete to R.string.remove
            )
            inflate(R.menu.brand_kit_text)

            // This runs after inflate, because findItem only finds the entries once the menu
            // resource has been inflated.
            with(brandKit.button) {
                edit.set(menu.findItem(R.id.edit))
                editName.set(menu.findItem(R.id.edit_name))
                remove.set(menu.findItem(R.id.delete))
            }

            setOnMenuItemClickListener(BrandKitTextsMenuListener(this@BrandKitTexts, item, position))
            show()
        }
    }

    // Edit mode without a search query gets its own empty view
    override val emptyLayoutId: Int
        get() = if (editMode && query.isEmpty()) R.layout.item_brand_kit_text_empty else R.layout.item_empty

    /**
     * The edit layout needs both edit mode and an editable context, the same test onItemClick uses
     * to route taps to editContent.
     */
    @LayoutRes
    override fun getLayoutRes(type: Int): Int =
        when (type) {
            TYPE_ITEM -> if (editMode && brandKitContext.isEditable) R.layout.item_brand_kit_text_edit else R.layout.item_brand_kit_text
            // View types 1 and 2 are the "add" tiles (ADD and ADD_EXTRA).
            1, 2 -> R.layout.item_brand_kit_text_add
            else -> super.getLayoutRes(type)
        }

    override val assetType: BrandKitAssetType
        get() = BrandKitAssetType.TEXT

    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        // When checkAccess fails, nothing is shown.
        if (checkAccess()) {
            showEditTextDialogFragment(this,
                R.string.add_new,
                R.string.enter_your_text_here,
                null,
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                null,
                { content ->
                    if (content.isNotEmpty()) {
                        addItem(TextAsset()) { text ->
                            text.defaultContent = content
                            // New texts start as Nunito Regular with the values 12 and 22f,
                            // coloured black.
                            text.settings = TextSettings(FontVariant(FontFamily("Nunito"), "Regular", 12), 22f)
                            text.setColorCode(Color.BLACK)
                        }

                        null
                    } else
                        R.string.must_not_be_empty
                }
            )
        }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<TextAsset> {
        return when (viewType) {
            TYPE_ITEM -> TextViewHolder(v)
            else -> super.createViewHolder(viewType, v)
        }
    }

    override fun createEmptyItemHolder(type: Int, view: View): ItemRecyclerHolder {
        return when {
            type < -4 -> MoreViewHolder(view)
            else -> EmptyRecyclerHolder(view)
        }
    }

    /**
     * For example, edit mode with an empty query gives the edit empty layout and type -5, which
     * createEmptyItemHolder turns into a MoreViewHolder because -5 < -4. Every other case gives -4
     * and an EmptyRecyclerHolder.
     */
    override val emptyViewType get() = -4 - (if (emptyLayoutId == R.layout.item_brand_kit_text_empty) 1 else 0)

    /**
     * There is always one add tile, and a second one only while the kit is editable.
     */
    override val addItemCount: Int get() = 1 + (if (canAddMore()) 1 else 0)

    /**
     * For example, a width of 1080 gives 1080 / 240 = 4 columns; any width under 240 still gives
     * 1.
     */
    override val spanCount: Int get() = max(1, screenSizeWithBars.x / 240)

    fun isGridEnabled() = true

    inner class MoreViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            // The whole tile and its bMore button both call back into this fragment, with codes 21
            // and 2.
            v.setOnClickListener(ViewClickDispatcher(this@BrandKitTexts, 21))
            v.findViewById<View>(R.id.bMore).setOnClickListener(BrandKitClickListener(this@BrandKitTexts, 2))
        }
    }

    inner class TextViewHolder(v: View) : NamedElementViewHolder(v, true) {
        val tvContent = v.findViewById<TextView>(R.id.tvContent)!!

        init {
            // This runs once, at creation: holders made outside edit mode for an editable kit lose
            // the tvContent hint, and a recycled holder keeps whatever hint it was created with.
            if (!this@BrandKitTexts.editMode && this@BrandKitTexts.brandKitContext.isEditable)
                tvContent.hint = null
        }

        override fun bind(position: Int, item: TextAsset) {
            super.bind(position, item)

            tvContent.text = item.defaultContent
        }
    }

    override fun cloneItem(item: TextAsset): TextAsset {
        // The id is put into the JSON before parsing, so the clone carries the same id as the
        // item.
        return TextAsset(item.toJson().put("id", item.id))
    }

    override fun parseItem(joItem: JSONObject) = TextAsset(joItem)

    override fun getSpanSize(viewType: Int): Int {
        // Only item tiles (view type 0) of an editable kit get 25; every other case returns -2.
        return if (viewType == 0 && canAddMore()) 25 else -2
    }

    fun canAddMore(): Boolean = brandKitContext.isEditable
}
