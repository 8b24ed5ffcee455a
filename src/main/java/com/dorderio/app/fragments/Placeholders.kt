/*
 * Lists format groups and their formats as one flat list, each group followed by its formats, and
 * opens the generated-templates screen when a format row is tapped. The cache getter flattens
 * Cache.formats, narrowing it by formatFilterIds unless that is null or the user is signed out.
 * Whether an item has child formats picks its view type, layout and view pool.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.isSignedOut
import com.dorderio.app.utilities.openSettings
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.jsonString
import config.formatFilterIds
import com.dorderio.core.util.withArgs
import kotlinx.android.synthetic.main.fragment_placeholders.*
import app.model.DesignFormat as Format
import app.model.FormatGroup
import app.util.ThemeUtils.getDimensionPixels
import app.util.ThemeUtils.formatString
import com.dorderio.core.util.toolbarActivity

class Placeholders : RecyclerScreenFragment<FormatGroup>() {

    override val screen = Screen.PLACEHOLDERS

    /**
     * Built anew on each read, so groups A(a1,a2) and B(b1) give A, a1, a2, B, b1.
     */
    override val cache: List<FormatGroup> get() {
        val list = mutableListOf<FormatGroup>()

        if (formatFilterIds == null || isSignedOut) {
            Cache.formats.asSequence().forEach { group ->
                list += group
                list += group.formats
            }
        } else {
            // Keep only groups and formats allowed by the format filter
            Cache.formats.asSequence().filter {
                // A group stays if its own key or any of its children's keys is in the filter.
                it.key in formatFilterIds!! || it.formats.any { it.key in formatFilterIds!! }
            }.forEach { group ->
                list += group
                list += group.formats.let {
                    // An allowed group keeps all its children, otherwise only allowed ones:
                    // B(b1,b2) with filter {b1} gives B, b1.
                    if (group.key in formatFilterIds!!)
                        it
                    else
                        it.filter { it.key in formatFilterIds!! }
                }
            }
        }

        return list
    }

    inner class PlaceholderViewHolder(itemView: View) : BaseRecyclerHolder(itemView, 0) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)

        override fun bind(position: Int, item: FormatGroup) {
            // A format with an empty name shows only its size; otherwise its name and size are
            // combined.
            nameView.text =
                if (item !is Format)
                    item.displayName
                else if (item.displayName.isEmpty())
                    item.sizeText
                else
                    formatString(R.string.s1_s2_in_brackets, item.displayName, item.sizeText)
        }
    }

    override fun onItemClick(position: Int, view: View) {
        // Group rows do nothing here, and without a toolbar activity the tap is ignored.
        val item = items[position] as? Format ?: return
        toolbarActivity?.let { activity ->
            val fragment = Screen.GENERATED_TEMPLATES.create()
            fragment.withArgs("argLayoutFormat" to item.jsonString)
            activity.showFragment(fragment, R.id.container, Transition.OPEN, true, true)
        }
    }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        // Integer maths: a 48 px tab height gives 72 px.
        rlContent.layoutParams.height =
            getDimensionPixels(R.dimen.tab_layout_height) * 3 / 2

        bSettings.setOnClickListener {
            activity?.let { openSettings(it) }
        }

        // These numbers match the view types returned by getItemViewType.
        setRecycledViewPoolSize(1, 20)
        setRecycledViewPoolSize(2, 20)
    }

    override fun getElevationView(): View = rlContent

    override fun getItemViewType(position: Int): Int {
        // Items with children get type 1 and the root layout; items with an empty formats list get
        // type 2 and the leaf layout.
        return if (items[position].formats.isEmpty()) 2 else 1
    }

    override fun getLayoutRes(viewType: Int): Int {
        return if (viewType == 1) R.layout.item_format_root_placeholders else R.layout.item_format_leaf
    }

    override fun createViewHolder(viewType: Int, view: View) = PlaceholderViewHolder(view)

    override fun setupRecycler() = super.setupRecycler()

    override fun getLayoutId() = R.layout.fragment_placeholders

    override val isPageLoading: Boolean
        get() = false
}
