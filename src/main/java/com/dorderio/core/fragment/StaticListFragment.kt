/*
 * Shows toolbar items as a fixed list of option rows on a full screen, with loading more pages
 * switched off. Every row uses the same item layout. StaticOptionViewHolder binds each row: it
 * tints the icon and fills the icon, title and content description from the item.
 */
package com.dorderio.core.fragment

import app.resource.ColorIds

import resources.color

import android.view.View
import com.dorderio.core.base.recycler.RecyclerViewHolder
import android.widget.ImageView
import android.widget.TextView

import ui.setImageTint
import app.resource.LayoutIds
import app.resources.ViewIds
import app.util.ThemeUtils.getColor

abstract class StaticListFragment<T : ToolbarItem> : RecyclerScreenFragment<T>() {

    final override fun getLayoutId(): Int = LayoutIds.fragment_static_list

    override fun getLayoutRes(position: Int) = LayoutIds.item_option

    open fun getItemIconRes(item: T) = ColorIds.iconActive

    override val isLoadMoreEnabled: Boolean
        get() = false

    final override fun setupRecycler() {
        super.setupRecycler()
    }

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = StaticOptionViewHolder(itemView)

    inner class StaticOptionViewHolder(v: View) : BaseRecyclerHolder(v, 0) {

        val icon: ImageView = v.findViewById(ViewIds.ivIcon)!!
        val title: TextView = v.findViewById(ViewIds.tvTitle)!!

        override fun bind(position: Int, item: T) {
            icon.setImageTint(color(getItemIconRes(item)))

            // Unlike the dialog variant, the ready drawable and text are preferred here and the
            // resource ids are the fallback. If both are null, the recycled view keeps its old
            // content.
            val iconRes = item.icon
            if (iconRes != null) {
                icon.setImageDrawable(iconRes)
            } else {
                val customIconRes = item.iconRes
                if (customIconRes != null) icon.setImageResource(customIconRes)
            }

            val titleRes = item.title
            if (titleRes != null) {
                title.text = titleRes
            } else {
                val customTitleRes = item.titleRes
                if (customTitleRes != null) title.setText(customTitleRes)
            }

            // This is assigned on every bind, so a null description clears the one from an earlier
            // item.
            itemView.contentDescription = item.contentDescription
        }
    }
}
