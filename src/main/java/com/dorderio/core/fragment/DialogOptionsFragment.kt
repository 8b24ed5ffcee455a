/*
 * Shows toolbar items as option rows inside a sheet-style dialog screen. A span count above one
 * switches both the screen layout and the row layout to their grid forms. The title comes from
 * dialogTitle, then from dialogTitleRes, and the title view is hidden if neither is set.
 * OptionViewHolder binds each row: it tints the icon, tints the title when asked to, and then
 * fills both from the item.
 */
package com.dorderio.core.fragment

import app.resource.ColorIds

import android.os.Bundle
import android.view.View
import com.dorderio.core.base.recycler.RecyclerViewHolder
import android.widget.ImageView
import android.widget.TextView

import util.setTextColorRes

import ui.setImageTint
import app.resource.LayoutIds
import app.resources.ViewIds

import resources.color
abstract class DialogOptionsFragment<T : ToolbarItem> : RecyclerFragment<T>() {

    override val layoutRes: Int
        get() = if (spanCount > 1) LayoutIds.dialog_options_grid else LayoutIds.dialog_options

    override fun getLayoutRes(viewType: Int) = if (spanCount > 1) LayoutIds.item_option_grid else LayoutIds.item_option

    private val dialogType2 = DialogScreenFragment.Type.SHEET

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        val title = dialogTitle

        // dialogTitle takes priority over dialogTitleRes. A resource id of 0 counts as unset, so
        // with neither set the title view is removed with GONE.
        when {
            title != null -> (view?.findViewById<View>(ViewIds.tvTitle) as com.dorderio.core.view.TextView?)?.text = title
            dialogTitleRes != 0 -> (view?.findViewById<View>(ViewIds.tvTitle) as com.dorderio.core.view.TextView?)?.setText(dialogTitleRes)
            else -> (view?.findViewById<View>(ViewIds.tvTitle) as com.dorderio.core.view.TextView?)?.visibility = View.GONE
        }
    }

    final override val isLoadMoreEnabled
        get() = false

    final override val dialogType
        get() = dialogType2

    open fun getItemIconRes(item: T) = ColorIds.iconActive

    open val titleTintRes: Int
        get() = 0

    final override fun setupRecycler() {
        super.setupRecycler()
    }

    final override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = OptionViewHolder(itemView)

    inner class OptionViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {

        val icon: ImageView = v.findViewById(ViewIds.ivIcon)!!
        val title: TextView = v.findViewById(ViewIds.tvTitle)!!

        override fun bind(position: Int, item: T) {
            // The tint is set on every bind, so a recycled row never keeps an earlier item's icon
            // colour. A titleTintRes of 0 leaves the title colour from the layout.
            icon.setImageTint(color(getItemIconRes(item)))

            if (titleTintRes != 0)
                title.setTextColorRes(titleTintRes)

            val iconRes = item.iconRes

            // The resource id takes priority over the item's drawable, and titleRes over title.
            // When both are null the view is left untouched, so a recycled row still shows the
            // earlier item's icon or text.
            if (iconRes != null)
                icon.setImageResource(iconRes)
            else {
                val _icon = item.icon

                if (_icon != null)
                    icon.setImageDrawable(_icon)
            }

            val titleRes = item.titleRes

            if (titleRes != null)
                title.setText(titleRes)
            else {
                val _title = item.title

                if (_title != null)
                    title.text = _title
            }
        }
    }
}
