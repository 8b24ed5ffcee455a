/*
 * Lists company design formats in expandable groups, and lets the user pick one or type a custom
 * width, height and unit. The cache getter turns Cache.companyFormatsCache groups into FormatGroup
 * and DesignFormat models, then passes them through filterByUnit. Tapping a format posts a
 * "cmdFormatSelected" event, and tapping a group header expands or collapses it. The custom-size
 * row reads the bundle kept from onCreate to refill its fields, and copies later edits into the
 * fragment's width, height and unit, which onSaveInstanceState writes under WIDTH, HEIGHT and
 * UNIT.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.FormatCreatorView
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.resize
import com.dorderio.certificates.R
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.parseDoubleLocalized
import com.google.android.material.button.MaterialButtonToggleGroup
import app.model.DesignFormat as Format
import app.model.FormatGroup
import app.util.ThemeUtils.getString
class FormatSelection : FormatOrder() {
    /**
     * The offset is 0 while the page is loading and 1 afterwards.
     */
    override val scrollOffset: Int get() = if (isPageLoading) 0 else 1

    override val screen = Screen.FORMAT_SELECTION

    /**
     * Kept from onCreate so CustomSizeViewHolder's init can restore its fields. It is cleared once
     * state is saved, so holders created after that start without it.
     */
    private var savedState: Bundle? = null

    private var width: Double? = null

    private var height: Double? = null

    private var unit: String? = null

    override val cache: List<FormatGroup>
        get() = Cache.companyFormatsCache.map { mediaGroup ->
            FormatGroup().apply {
                setStringId(mediaGroup.id.toString())
                // A non-zero count is used as a string resource id; otherwise the group's title is
                // shown.
                setName(if (mediaGroup.count != 0) getString(mediaGroup.count) else mediaGroup.title)
                formats = mediaGroup.items.map { option ->
                    Format().apply {
                        // The string id is preferred over the numeric id, and only formats without
                        // a string id are marked custom.
                        setStringId((option.stringId ?: option.id).toString())
                        setName(option.name)
                        width = option.size.width
                        height = option.size.height
                        unit = option.unit
                        custom = option.stringId == null
                    }
                }
            }
        }.let { filterByUnit(it, false) }

    override val formatScreen: Screen get() = screen

    override fun getMenuId() = -2

    override fun onItemClick(position: Int, view: View) {
        if (items[position] is Format)
            // The event carries the activity's hash code, or 0 when the fragment is detached, and
            // the tapped format.
            Event("cmdFormatSelected", null, activity?.hashCode() ?: 0, null, items[position]).post(0L)
        else
            if (expandedPosition == null || expandedPosition != position) expandSection(position) else collapseSection(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedState = savedInstanceState
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        savedState = null

        // When a value is null, its key is removed so no entry is left for it.
        width?.let {
            outState.putDouble("WIDTH", it)
        } ?: outState.remove("WIDTH")

        height?.let {
            outState.putDouble("HEIGHT", it)
        } ?: outState.remove("HEIGHT")

        unit?.let {
            outState.putString("UNIT", it)
        } ?: outState.remove("UNIT")
    }

    /**
     * View type -1 is the custom-size row, and unknown types fall back to the leaf layout.
     */
    override fun getLayoutRes(viewType: Int) = when (viewType) {
        -1 -> R.layout.item_custom_resize
        -2 -> super.getLayoutRes(viewType)
        0 -> R.layout.item_format_leaf
        1 -> R.layout.item_format_root
        else -> R.layout.item_format_leaf
    }

    override fun onItemLongClick(position: Int, view: View) {
    }

    override fun createViewHolder(viewType: Int, view: View): BaseRecyclerHolder {
        return if (viewType == -1)
            CustomSizeViewHolder(view)
        else
            super.createViewHolder(viewType, view)
    }

    internal inner class CustomSizeViewHolder(itemView: View) : ItemRecyclerHolder(itemView), FormatCreatorView {
        private val createButtonView: View? = itemView.findViewById<View>(R.id.bCreate)
        private val unitToggles: MaterialButtonToggleGroup? = itemView.findViewById<View>(R.id.rgUnit) as? MaterialButtonToggleGroup
        private val widthText: EditText? = itemView.findViewById<View>(R.id.etWidth) as? EditText
        private val heightText: EditText? = itemView.findViewById<View>(R.id.etHeight) as? EditText

        override fun getCreateButton(): View? = createButtonView
        override fun getUnitDropDown(): MaterialButtonToggleGroup? = unitToggles
        override fun getWidthField(): EditText? = widthText
        override fun getHeightField(): EditText? = heightText

        /**
         * This row has no name or paper-size field, and custom formats are not offered.
         */
        override fun getNameField(): EditText? = null

        override fun getPaperSizeDropDown(): EditText? = null

        override fun isCustomFormatAllowed(): Boolean = false

        override fun getActivity6(): Activity? = this@FormatSelection.activity
        override fun getFragment(): Fragment = this@FormatSelection

        init {
            setupUnits(savedState)

            resize.textField.width.set(widthField)
            resize.textField.height.set(heightField)
            resize.dropDown.unit.set(unitDropDown)
            resize.button.resize.set(createButton)

            // Without saved state the fields stay empty and width and height become null.
            widthField?.setText(savedState?.getDouble("WIDTH")?.toString())
            heightField?.setText(savedState?.getDouble("HEIGHT")?.toString())
            width = savedState?.getDouble("WIDTH")
            height = savedState?.getDouble("HEIGHT")

            // Every edit re-parses the text with the locale's number format and overwrites the
            // fragment's value.
            widthField?.addAfterTextChangedListener { s ->
                width = s.toString().parseDoubleLocalized()
            }
            heightField?.addAfterTextChangedListener { s ->
                height = s.toString().parseDoubleLocalized()
            }

            // Only check events change the unit, which is read from the checked button's tag.
            // Unchecking a button keeps the previous unit.
            unitDropDown?.addOnButtonCheckedListener { group, checkedId, isChecked ->
                if (isChecked) unit = group.findViewById<View>(checkedId)?.tag?.toString()
            }
        }
    }
}
