/*
 * A fragment that shows format groups in a recycler list, where the user can show or hide groups
 * and formats, expand one group at a time, drag rows to reorder them and remove custom formats.
 * The `cache` getter reads groups from `Cache`, narrows them by the unit filter and keeps a copy
 * of the custom formats. `addItems` clears any expansion and syncs the select-all box. Expanding a
 * group inserts its format objects into `items` right after the group row, and `expandedPosition`
 * records that group. View types, drag limits and the drop logic all rely on this. Reorders are
 * saved through `saveOrder`, followed by a `Cache` reset, and events update the list for new
 * custom formats or a new unit filter.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.billing2.AnalyticsLogger
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.activity.ToggleCheckedListener
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.myFormats
import com.dorderio.app.utilities.test.resize
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.setLongClickToastRes
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.logError
import helpers.setHorizontalPadding
import app.model.DesignFormat
import app.model.FormatGroup
import resources.dpToPxInt
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getString
import app.formats.ItemDragTouchListener as DragTouchListener
import app.search.ResourceToastListener

/**
 * Subclasses can override `formatScreen`. On screens other than `FORMAT_ORDER`, the drag helper is
 * not attached and views are registered under `resize.button`.
 */
open class FormatOrder : RecyclerScreenFragment<FormatGroup>() {

    companion object {
        /**
         * With `clone` set, plain groups are copied before their formats are narrowed, so the
         * groups held in `Cache.getFormats()` keep their full lists. Without it, the groups passed in
         * are changed in place.
         */
        fun filterByUnit(items: List<FormatGroup>, clone: Boolean) =
            if (Cache.getUnitFilter() == UnitFilter.ALL_SIZES) items else
                items.mapNotNull {
                    // If the unit filter is `ALL_SIZES`, the list comes back untouched and
                    // uncloned. Otherwise a `DesignFormat` entry survives only if it is
                    // unit-supported. A plain group has its formats narrowed: on a copy when
                    // `clone` is set, or in place when it is not.
                    if (it.key != "CUSTOM_FORMATS") {
                        if (clone && it !is DesignFormat) {
                            FormatGroup().apply {
                                id = it.id
                                setStringId(it.key)
                                setName(it.displayName)
                                isHidden = it.isHidden
                                isShowOnMenu = it.isShowOnMenu
                                formats = it.formats.filter { it.isUnitSupported }
                            }
                        } else {
                            if (it !is DesignFormat) it.apply {
                                formats = formats.filter { it.isUnitSupported }
                            }
                            else if (it.isUnitSupported) it
                            else null
                        }
                    } else {
                        // The custom group is copied with its full format list. Unless its key is
                        // in the CERT ids, the `apply` below then narrows that list by unit as
                        // well.
                        if (clone && it !is DesignFormat) FormatGroup().apply {
                            id = it.id
                            setStringId(it.key)
                            setName(it.displayName)
                            isHidden = it.isHidden
                            isShowOnMenu = it.isShowOnMenu
                            formats = it.formats
                        } else it
                    }?.apply {
                        if (it.key in MicroApp.CERT.formatIds)
                            formats = it.formats
                        else {
                            formats = formats.filter { it.isUnitSupported }

                            // Without a subscription, fall back to all formats when nothing but px is left
                            if (!isSubscriptionActive && (formats.isEmpty() || formats.all { it.unit == "px" })) {
                                formats = it.formats
                            }
                        }
                    }
                }

        /**
         * A null list counts as having no unchecked format and returns false.
         */
        fun hasUncheckedFormat(formats: List<DesignFormat>?) =
            formats?.any { !it.isVisibleToUser() } ?: false
    }

    override val screen: Screen
        get() = formatScreen

    /**
     * A mutable copy of the custom group's formats. The `cache` getter and `cmdAddCustomFormat`
     * refresh it. The remove button edits it and saves it through `saveCustomFormats`.
     */
    var customFormats: MutableList<DesignFormat> = mutableListOf()

    /** The listed format groups and their expanded formats: the same list as items, for Java callers. */
    @JvmField
    val formats: ArrayList<FormatGroup> = items

    /**
     * The action-view checkbox from the options menu. It stays null until `onCreateOptionsMenu`
     * finds it, and `initCheckBox` does nothing until then.
     */
    private var selectAllBox: CheckBox? = null

    /**
     * Stays null unless `formatScreen` is `FORMAT_ORDER`.
     */
    @JvmField var itemTouchHelper: ItemTouchHelper? = null

    /**
     * The item index of the one group whose formats sit inline after it, or null when nothing is
     * expanded. Indices of later items are shifted by that group's format count while it stays
     * expanded.
     */
    protected var expandedPosition: Int? = null

    /**
     * Item indices taken up by the expanded group's formats. Example: a group at 3 with 4 formats
     * gives 4..7. Reading it requires `expandedPosition` to be non-null. When the group has no
     * formats, the getter also clears the expansion and refreshes the adapter.
     */
    val expandedRange: IntRange
        get() {
            val formats = items[expandedPosition!!].formats

            return if (formats.isEmpty()) {
                expandedPosition = null
                refreshAdapter()
                // Range that contains no real position
                -10..-10
            } else {
                (expandedPosition!! + 1)..(expandedPosition!! + formats.size)
            }
        }

    open val formatScreen = Screen.FORMAT_ORDER

    override fun getLayoutId() = R.layout.fragment_list

    override fun getMenuId() = R.menu.checkbox

    /**
     * The count of leading rows before the data items. When it is non-zero, `isPageLoading` and
     * `refreshFromNetwork` both treat missing `Cache.units` as something to fetch.
     */
    override val itemOffset: Int
        get() {
            return if ((isFreePlan && (!isTrialPlan || hasAnnualPlan) || isBusinessPlan || isEnterprise) && !isSubscriptionLocked()) 1 else 0
        }

    /**
     * Besides returning the groups, this refreshes `customFormats` as a side effect. It passes
     * `clone = true` so the groups held by `Cache` keep their full format lists.
     */
    override val cache: List<FormatGroup>
        get() {
            val allFormats = Cache.getFormats()

            customFormats = allFormats.firstOrNull { it.key == "CUSTOM_FORMATS" }?.formats?.toMutableList() ?: mutableListOf()

            return filterByUnit(allFormats, true)
        }

    /**
     * Syncs the select-all box with the items. The box is checked when any group or any format is
     * visible.
     */
    fun initCheckBox() {
        // The listener is detached first, so setting `isChecked` in code does not run the
        // select-all logic.
        selectAllBox?.setOnCheckedChangeListener(null)
        selectAllBox?.isChecked = items.any { it.isVisibleToUser() || it.formats.any { it.isVisibleToUser() } }
        selectAllBox?.setOnCheckedChangeListener { button, isChecked ->
            if (button?.isShown == true) {
                // Unchecking hides everything only when every group and format is already visible.
                // Otherwise it shows everything and re-checks the box. Example: three groups with
                // one hidden, and the user unchecks the box. Then `select` is true, all three are
                // shown and the box stays checked.
                val select = if (!isChecked) items.any { !it.isVisibleToUser() || hasUncheckedFormat(it.formats) } else true

                if (!isChecked && select)
                    button.isChecked = true

                // Only groups and formats whose visibility differs from `select` are changed.
                for (group in items) {
                    if (group.isVisibleToUser() != select) {
                        group.setMenuSectionEnabled(select)
                    }

                    for (format in group.formats.filter { it.isVisibleToUser() != select }) {
                        format.setMenuSectionEnabled(select)
                    }
                }

                AnalyticsLogger.logEvent(
                    "${if (select) "Enabled" else "Disabled"} format",
                    mapOf("id" to "ALL")
                )

                refreshAdapter()
                // `RESULT_OK` tells the launching activity that the format settings changed.
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * A new list makes the old expanded index meaningless, so expansion is cleared before the base
     * adds items. The box is then re-synced against the new items. A null collection leaves both
     * untouched.
     */
    override fun addItems(items: Collection<FormatGroup>?) {
        if (items != null) {
            expandedPosition = null
        }

        super.addItems(items)

        if (items != null) {
            initCheckBox()
        }
    }

    /**
     * While a group is expanded, binding a position outside `expandedRange` collapses that group.
     */
    override fun onBindHolderView(position: Int, v: View) {
        if (expandedPosition != null && position !in expandedRange) {
            collapseSection(expandedPosition!!)
        }
    }

    /**
     * View type -2 is the unit filter row and 1 is a group row. Any other value, such as the 2
     * from `getItemViewType`, is a format row.
     */
    override fun createViewHolder(viewType: Int, v: View): BaseRecyclerHolder = when (viewType) {
        -2 -> UnitViewHolder(v)
        1 -> RootViewHolder(v)
        else -> LeafViewHolder(v)
    }

    override fun getLayoutRes(viewType: Int) = when (viewType) {
        -2 -> R.layout.item_unit_filter
        1 -> R.layout.item_format_order_root
        else -> R.layout.item_format_order_leaf
    }

    /**
     * Drag-to-reorder is attached only on the `FORMAT_ORDER` screen. Group and format rows each
     * get a recycled pool of 20 views.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        if (formatScreen == Screen.FORMAT_ORDER)
            itemTouchHelper = ItemTouchHelper(DragCallback()).also {
                it.attachToRecyclerView(recyclerView)
            }

        setRecycledViewPoolSize(1, 20)
        setRecycledViewPoolSize(2, 20)
    }

    /**
     * Rows inside the expanded group's range are format rows (2), and all others are group rows
     * (1). Reading `expandedRange` here can clear an expansion whose group has no formats.
     */
    override fun getItemViewType(position: Int) = 1.takeIf { expandedPosition == null || position !in expandedRange } ?: 2

    /**
     * True while either format cache is empty, or while the leading row needs units that are not
     * cached yet.
     */
    override val isPageLoading: Boolean
        get() {
            return Cache.userFormatsCache.isEmpty() || Cache.companyFormatsCache.isEmpty() || (itemOffset > 0 && Cache.units == null)
        }

    /**
     * Keeps the checkbox from the menu, pads it by 8dp, gives it a long-press toast and syncs its
     * state with the items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        (menu.findItem(R.id.checkbox)?.actionView as? CheckBox)?.let {
            selectAllBox = it
            setHorizontalPadding(8.dpToPxInt(), it)
            it.setLongClickToastRes(android.R.string.selectAll)
            initCheckBox()
        }
    }

    /**
     * On failure, the list is reloaded from whatever is cached and the refresh ends. On success,
     * the refresh continues.
     */
    override fun refreshFromNetwork() {
        if (itemOffset > 0 && Cache.units == null) {
            // The unit filter row needs the units before the list can be shown
            activity.fetchUnits(updateCache = true, onFailure = {
                reloadItems()
                onRefreshFinished()
            }) { _, _ ->
                proceedWithRefresh()
            }
            return
        }

        proceedWithRefresh()
    }

    /**
     * Formats are fetched only while a cache is empty. The list is reloaded whether or not the
     * fetch succeeds, and `onRefreshFinished` is called on every path.
     */
    private fun proceedWithRefresh() {
        if (isPageLoading) {
            fetchFormats(activity) { success ->
                if (success)
                    reloadItems()
                else
                    reloadItems()

                onRefreshFinished()
            }
        } else {
            reloadItems()
            onRefreshFinished()
        }
    }

    /**
     * Only the commands `cmdAddCustomFormat` and `cmdUnitFilterSelected` are handled, and all
     * others are ignored. A custom format addition is acted on only when `event.number` equals the
     * hosting activity's hash code.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdAddCustomFormat" -> if (activity.let { it != null && event.number == it.hashCode() }) {
                val format = Cache.getFormats().firstOrNull { it.key == "CUSTOM_FORMATS" }
                format?.formats?.let {
                    customFormats = it.toMutableList()
                }

                // If the custom group does not exist yet in `Cache`, the whole list is reloaded.
                if (format == null) {
                    reloadItems()
                } else {
                    // When `isEnabled` is true, any open group is collapsed first, so indices stay
                    // valid before the custom group is inserted at the top and expanded. Otherwise
                    // the new format is inserted as the first format row, but only if the custom
                    // group is the expanded one.
                    if (event.isEnabled == true) {
                        expandedPosition?.let { collapseSection(it) }
                        add(0, format)
                        scrollToPosition(0)
                        expandSection(0)
                    } else if (expandedPosition != null && items[expandedPosition!!].key == "CUSTOM_FORMATS") {
                        add(expandedPosition!! + 1, event.data as DesignFormat)
                    }
                }

                activity?.setResult(Activity.RESULT_OK)
            }
            "cmdUnitFilterSelected" -> {
                // The filter is stored before the reload, so the rebuilt list reflects the new
                // unit.
                Cache.setUnitFilter(event.data as UnitFilter)

                reloadItems()
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * Removes the group's format objects from `items` and clears `expandedPosition`. The base is
     * notified at adapter positions, so leading rows are counted. Example: a group at 2 with 3
     * formats removes items 3..5, and the notice starts at `toAdapterPosition(3)`. No notice is
     * sent while `isUpdateBlocked` is set, and a failing notice is logged rather than thrown.
     */
    fun collapseSection(position: Int) {
        val formats = items[position].formats

        if (formats.isNotEmpty())
            items.removeAll(formats)
        expandedPosition = null
        scrollToDataItem(position)

        if (formats.isNotEmpty()) {
            val animatedChildStart = position + 1
            val animatedChildCount = formats.size
            if (!isUpdateBlocked) {
                try {
                    adapter?.notifyItemRangeRemoved(
                        toAdapterPosition(animatedChildStart),
                        animatedChildCount
                    )
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            }
        }
    }

    /**
     * Expands the group at `position`, collapsing any open group first.
     */
    fun expandSection(position: Int) {
        var index = position

        if (expandedPosition != null) {
            val formats = items[expandedPosition!!].formats

            // Collapsing a group above the target shifts the target up. Example: group 1 is
            // expanded with 3 formats, and the user taps the group at 5. After the collapse, that
            // group sits at 2.
            if (formats.isNotEmpty() && index > expandedPosition!!)
                index -= formats.size

            collapseSection(expandedPosition!!)
        }

        // An index past the end, or a group without formats, leaves nothing expanded.
        if (index < items.size) {
            val group = items[index]
            // The formats are copied, so sorting never reorders the group's own list.
            val formats = group.formats.toMutableList()

            if (formats.isNotEmpty()) {
                val order = getStoredOrder(group.key)

                if (formats.size > 1)
                    // Formats follow the stored order for the group key. A key missing from that
                    // order gets `indexOf` -1, so it sorts first.
                    formats.sortWith(compareBy { order.indexOf(it.key) })

                items.addAll(index + 1, formats)
                expandedPosition = index
                scrollToDataItem(index)
                notifyItemRangeInserted(index + 1, formats.size)
            }
        }

    }

    /**
     * Base holder for group and format rows. `ToggleCheckedListener` handles the checkbox, and
     * subclasses return from `onCheckedChange` the state the checkbox keeps. A drag handle, where
     * the layout has one, starts drags through `DragTouchListener`.
     */
    abstract inner class FormatViewHolder(itemView: View): BaseRecyclerHolder(itemView, 0) {

        abstract fun onCheckedChange(isChecked: Boolean, item: FormatGroup): Boolean

        /** Same as [onCheckedChange]: the state the switch of [item] should keep after the user toggled it. */
        fun onCheckChange(isChecked: Boolean, item: FormatGroup): Boolean = onCheckedChange(isChecked, item)

        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val checkBox = (itemView.findViewById<View?>(R.id.cbActive) as? CompoundButton)?.apply {
            setOnLongClickListener(ResourceToastListener(R.string.select, this))

            setOnCheckedChangeListener(ToggleCheckedListener(this@FormatViewHolder, this@FormatOrder, 1))
        }

        init {
            itemView.findViewById<View?>(R.id.ivDragHandle)?.setOnTouchListener(
                DragTouchListener(this@FormatViewHolder, itemView, this@FormatOrder)
            )
        }

        /**
         * Registers the row and its checkbox under a key, shows the name and sets the checkbox
         * from the item's visibility.
         */
        open fun bindFormat(position: Int, item: FormatGroup) {
            // A custom `DesignFormat` is keyed by its size. Example: width 1080, height 1920 and
            // unit px give "1080x1920px". Every other item uses `key`.
            val keyOrConfiguration = if (item !is DesignFormat) {
                item.key
            } else {
                item.takeIf { it.custom }?.run {
                    "${width}x$height$unit"
                } ?: item.key
            }

            if (formatScreen != Screen.FORMAT_ORDER)
                resize.button[itemView] = keyOrConfiguration
            else if (item.key == "CUSTOM_FORMATS") {
                myFormats.cell.custom.set(itemView)
                myFormats.cell.checkBox.custom.set(this.checkBox)
            } else {
                myFormats.cell[itemView] = keyOrConfiguration
                myFormats.cell.checkBox[this.checkBox] = keyOrConfiguration
            }

            // A `DesignFormat` with an empty display name shows only `sizeText`. Otherwise it
            // shows the name with the size in brackets.
            nameView.text = if (item !is DesignFormat) {
                item.displayName
            } else {
                if (item.displayName.isEmpty())
                    item.sizeText
                else
                    formatString(R.string.s1_s2_in_brackets, item.displayName, item.sizeText)
            }

            checkBox?.isChecked = item.isVisibleToUser()
        }

    }

    // region Order formats

    private inner class DragCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        /**
         * The adapter position where the drag began, the last target position, and whether a group
         * row (view type 1) is being dragged. `clearView` resets both positions after each drop.
         */
        var fromPosition = RecyclerView.NO_POSITION
        var toPosition = RecyclerView.NO_POSITION
        var isRootDrag = false

        /**
         * Only the row views move during a drag. `items` is reordered once, in `clearView`, from
         * the first and last positions.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val layoutPosition = viewHolder.adapterPosition
            val targetLayoutPosition = target.adapterPosition

            // The start position and the row kind are recorded on the first move of a drag only.
            if (fromPosition < 0) {
                fromPosition = layoutPosition
                isRootDrag = viewHolder.itemViewType == 1
            }

            // A format row may only move onto rows inside the expanded group's range. That keeps
            // it within its own group.
            if (!isRootDrag && (expandedPosition == null || toItemPosition(targetLayoutPosition) !in expandedRange))
                return false

            toPosition = targetLayoutPosition

            this@FormatOrder.adapter?.notifyItemMoved(layoutPosition, targetLayoutPosition)

            return true
        }

        /**
         * Only clickable `RecyclerViewHolder` rows can be dragged. Every other row gets no drag
         * direction.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            viewHolder.takeIf { it is RecyclerViewHolder<*> && it.clickable }?.let {
                super.getDragDirs(recyclerView, it)
            } ?: 0

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        /**
         * The dragged row grows to 110%. `clearView` scales it back.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                viewHolder.itemView.animate().setDuration(100).scaleX(1.1f).scaleY(1.1f)
        }

        /**
         * Applies the drop: it converts the adapter positions to item indices, moves the item in
         * `items` and saves the new order. Any exception is logged and shown as an error toast,
         * and the drag state and scale are reset in every case.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            var error: Throwable? = null

            try {
                super.clearView(recyclerView, viewHolder)

                val from = toItemPosition(fromPosition)
                val to = toItemPosition(toPosition)

                if (from != to && from > -1 && to > -1 && (isRootDrag || expandedPosition != null)) {
                    val position = if (isRootDrag) from else expandedPosition!!
                    val item = items[position]

                    AnalyticsLogger.logEventSimple("Drag and drop formats", true, true)

                    items.add(to, items.removeAt(from))

                    if (isRootDrag) {
                        // Group order is saved under the empty key. When nothing is saved yet, it
                        // is seeded from the keys in `Cache`. The cached formats are then cleared
                        // and read again.
                        val order = getStoredOrder("")

                        if (order.isEmpty())
                            order += Cache.getFormats().map { it.key }

                        order.add(to, order.removeAt(from))
                        saveOrder("", order)

                        Cache.setFormats(emptyList())
                        Cache.getFormats()
                    } else {
                        // Indices are made relative to the first format row. Example: a group is
                        // expanded at 2 and a format is dragged from item 5 to 3. That gives
                        // `fromIndex` 2 and `toIndex` 0.
                        val firstFormatPosition = position + 1
                        val subItems = item.formats.toMutableList()
                        val order = getStoredOrder(item.key)

                        if (order.isEmpty()) {
                            order += subItems.map { it.key }
                        }

                        val fromIndex = from - firstFormatPosition
                        val toIndex = to - firstFormatPosition

                        val formatKey = subItems.removeAt(fromIndex)
                        subItems.add(toIndex, formatKey)

                        val formatName = order.removeAt(fromIndex)
                        order.add(toIndex, formatName)
                        saveOrder(item.key, order)

                        // The group held in `Cache` gets the reordered list, so it matches the
                        // saved order without a reload.
                        val updatedGroup = Cache.getFormats().firstOrNull { it.key == item.key }
                        updatedGroup?.formats = subItems
                    }

                    activity?.setResult(Activity.RESULT_OK)
                }
            } catch (e: Throwable) {
                error = e
                logError(e, 6)
            }

            if (error != null)
                showFragmentToastRes(this@FormatOrder, R.string.error)

            fromPosition = RecyclerView.NO_POSITION
            toPosition = RecyclerView.NO_POSITION
            viewHolder.itemView.animate().setDuration(100).scaleX(1f).scaleY(1f)
        }

    }

    /**
     * Tapping the expand button expands this group when a different group or none is open. Tapping
     * it on the open group collapses it.
     */
    inner class RootViewHolder(itemView: View) : FormatViewHolder(itemView) {
        val expandButton: ImageView = itemView.findViewById<ImageView>(R.id.bExpand).apply {
            setOnItemClickListener(this) {
                if (expandedPosition == null || expandedPosition != it)
                    expandSection(it)
                else
                    collapseSection(it)
            }
        }

        /**
         * Checking a group shows all its formats. Unchecking hides them only if all are already
         * visible. If any is hidden, all are shown instead and the group stays checked. An
         * expanded group also has its format rows rebound.
         */
        override fun onCheckedChange(isChecked: Boolean, item: FormatGroup): Boolean {
            val expandedGroup = ArrayList(item.formats)
            val menuEnabled = if (isChecked) true else hasUncheckedFormat(expandedGroup)

            for (format in expandedGroup.filter { it.isVisibleToUser() != menuEnabled })
                format.setMenuSectionEnabled(menuEnabled)

            val i = recyclerPosition
            if (expandedPosition != null && i == expandedPosition)
                notifyItemRangeChanged(i + 1, expandedGroup.size)

            return menuEnabled
        }

        override fun bind(position: Int, item: FormatGroup) {
            bindFormat(position, item)

            val keyOrConfiguration = if (item !is DesignFormat) {
                item.key
            } else {
                item.takeIf { it.custom }?.run {
                    "${width}x$height$unit"
                } ?: item.key
            }

            if (formatScreen == Screen.FORMAT_ORDER) {
                if (item.key == "CUSTOM_FORMATS")
                    myFormats.cell.button.expandCollapse.custom.set(expandButton)
                else
                    myFormats.cell.button.expandCollapse[expandButton] = keyOrConfiguration
            }

            // A group without formats has both its expand button and its checkbox hidden.
            expandButton.visibility = if (item.formats.isNotEmpty()) View.VISIBLE else View.GONE
            expandButton.setImageResource(
                if (expandedPosition == null || expandedPosition != position)
                    R.drawable.ic_expand_more_24dp
                else
                    R.drawable.ic_expand_less_24dp
            )
            checkBox?.visibility = expandButton.visibility
        }

    }

    inner class LeafViewHolder(itemView: View) : FormatViewHolder(itemView) {
        var removeButton = itemView.findViewById<View?>(R.id.bRemove)?.apply { setLongClickToastRes(R.string.remove) }?.apply {
            setOnItemClickListener(this) {
                // When `addOrRemove` returns the row's format, that format is dropped from
                // `customFormats`, which are then saved, and its key is removed from the stored
                // custom order.
                addOrRemove(it, null).let {
                    if (it != null) {
                        customFormats.remove(it)
                        saveCustomFormats(customFormats)

                        val formatsOrder = getStoredOrder("CUSTOM_FORMATS")
                        formatsOrder.remove(it.key)
                        saveOrder("CUSTOM_FORMATS", formatsOrder)

                        if (customFormats.isNotEmpty()) {
                            items.find { it.key == "CUSTOM_FORMATS" }?.formats = customFormats
                        } else {
                            // After the last custom format is removed, the group row goes too. The
                            // group is re-enabled, the expansion is cleared, its key is removed
                            // from the group order and the cached formats are read again.
                            val group = addOrRemove(expandedPosition!!, null)

                            group?.setMenuSectionEnabled(true)
                            expandedPosition = null

                            val formatsOrder = getStoredOrder("")
                            if (formatsOrder.isNotEmpty()) {
                                formatsOrder.remove("CUSTOM_FORMATS")
                                saveOrder("", formatsOrder)
                            }

                            Cache.setFormats(emptyList())
                            Cache.getFormats()
                        }

                        activity?.setResult(Activity.RESULT_OK)
                    }
                }
            }
        }

        /**
         * With nothing expanded, the toggle is kept as it is. Unchecking a format when no format
         * of the group is visible hides the parent group. Checking a format in a hidden group
         * shows the group. In both cases the list scrolls to the group row.
         */
        override fun onCheckedChange(isChecked: Boolean, item: FormatGroup): Boolean {
            return (expandedPosition?.let { items[it] } ?: return isChecked).let {
                if (!isChecked) {
                    if (it.formats.isNotEmpty()) {
                        if (!it.formats.any { it.isVisibleToUser() }) {
                            it.setMenuSectionEnabled(false)
                            scrollToDataItem(expandedPosition!!)
                        }
                    }
                } else {
                    if (!it.isVisibleToUser()) {
                        it.setMenuSectionEnabled(true)
                        scrollToDataItem(expandedPosition!!)
                    }
                }

                isChecked
            }
        }

        override fun bind(position: Int, item: FormatGroup) {
            bindFormat(position, item)

            val keyOrConfiguration = if (item !is DesignFormat) {
                item.key
            } else {
                item.takeIf { it.custom }?.run {
                    "${width}x$height$unit"
                } ?: item.key
            }

            if (formatScreen == Screen.FORMAT_ORDER)
                if (item.key == "CUSTOM_FORMATS")
                    myFormats.cell.button.remove.custom.set(removeButton)
                else
                    myFormats.cell.button.remove[removeButton] = keyOrConfiguration

            // Only custom `DesignFormat` rows show the remove button.
            removeButton?.visibility = if (item is DesignFormat && item.custom) View.VISIBLE else View.GONE
        }

    }

    /**
     * The unit filter row. Its label combines paper size and measurement unit, and its value shows
     * the current unit filter's title each time the row's position changes.
     */
    inner class UnitViewHolder(itemView: View) : ItemRecyclerHolder(itemView) {

        val valueView: TextView = itemView.findViewById<TextView>(R.id.tvValue).apply {
            itemView.findViewById<TextView>(R.id.tvLabel).text = formatString(
                R.string.s1_s2_in_brackets,
                getString(R.string.paper_size),
                getString(R.string.measurement_unit)
            )
        }

        init {
            // Taps are passed to the activity through `ActivityClickListener` with code 10.
            itemView.setOnClickListener(ActivityClickListener(this@FormatOrder, 10))
        }

        override fun onPositionChanged(position: Int) {
            valueView.text = Cache.getUnitFilter()?.title
        }

    }

    // endregion

}
