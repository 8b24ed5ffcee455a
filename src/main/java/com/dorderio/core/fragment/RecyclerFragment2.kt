package com.dorderio.core.fragment

import adapter.EmptyHolder
import adapter.ItemController
import adapter.RecyclerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.FixedRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.view.Button
import ui.isViewReady
import com.dorderio.core.util.toolbarActivity
import resources.dpToPx
import util.screenWidthOf
import com.dorderio.core.util.Logger2

/**
 * Fragment base that fills the Recycler contract with list defaults: one column, no header, footer
 * or paging, and an empty view of type -4 shown when items is empty.
 */
abstract class RecyclerFragment2<T> : ScreenFragment(), Recycler<T> {
    override val snackbarAnchorView: View?
        get() = if (isViewReady(this)) recyclerView else view

    /**
     * Both supertypes define this, so each must be called explicitly; the recycler part runs
     * before the screen part.
     */
    override fun notifyScrollChanged() {
        super<Recycler>.notifyScrollChanged()
        super<ScreenFragment>.notifyScrollChanged()
    }

    override fun fixOutOfBoundsViewMarginFor(v: View) {
        fixOutOfBoundsViewMargin(v)
    }

    /**
     * Recycler loading runs first, so items exist before a visible screen is notified and before
     * the drawer is set up.
     */
    override fun loadData2(savedInstanceState: Bundle?) {
        super<Recycler>.loadData2(savedInstanceState)

        if (isUserVisible)
            notifyDataChanged()

        if (isDrawerAvailable())
            try {
                setupDrawerLayout()
            } catch (t: Throwable) {
                // Drawer setup problems are logged instead of crashing the screen
                Logger2.log(t, 3)
            }
    }

    override lateinit var scroller: RecyclerView.SmoothScroller
    override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
    override var isRefreshing: Boolean = false
    override var isLoadingEnabled: Boolean = false
    override var scrollListener: RecyclerView.OnScrollListener? = null
    val items = ArrayList<T>()
    override var selectedPosition: Int = -1
    override fun getItemList(): ArrayList<T> = items
    /**
     * Six columns by default: 2 on a phone in portrait, 3 on a phone in landscape or a tablet in
     * portrait, 4 on a tablet in landscape. With loadingEnabled it is 4 in portrait and 5 in
     * landscape, whatever the device.
     */
    val spanCount: Int
        get() = if (!loadingEnabled)
            if (isTablet) (if (isLandscape) 4 else 3) else if (isLandscape) 3 else 2
        else if (isLandscape) 5 else 4

    override val columnSpan: Int
        get() = 0
    override fun onHeaderClicked(view: View) {}

    override val isEmpty: Boolean get() = items.isEmpty()
    override val footerText get() = ""
    override val initialItems: List<T> get() = emptyList()

    override fun isSelectable(item: T) = false
    override fun isSelectableAt(position: Int) = isSelectable(getItemList()[position])
    /**
     * Only visible screens refresh their data; a hidden one has its refreshing state cleared so
     * the indicator does not keep spinning off screen.
     */
    override fun onUserVisibilityChanged(visible: Boolean) {
        if (visible && isOfflineMode) {
            Config.prefsStore?.onRecyclerAttached(this)
        }

        if (visible) {
            notifyDataChanged()
        } else {
            setRefreshingState(false)
        }
    }

    override fun onEmptyAction() = Unit

    /**
     * When a view pager hosts the fragment, the recycler's configuration, pause, resume, save and
     * refresh handling is skipped; only the screen part runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ScreenFragment>.onConfigurationChanged(newConfig)

        if (!isFragmentUsingViewPager)
            super<Recycler>.onConfigurationChanged(newConfig)
    }

    /**
     * Refreshing is set to true before teardown, and the view cache is cleared last, after both
     * supertypes have released their views. Otherwise findViewCached would return views of the
     * destroyed layout.
     */
    override fun onDestroyView() {
        setRefreshingState(true)
        super<Recycler>.onDestroyView()
        super<ScreenFragment>.onDestroyView()

        clearCache()
    }

    override fun onPause() {
        if (!isFragmentUsingViewPager)
            super<Recycler>.onPause()

        super<ScreenFragment>.onPause()
    }

    override fun onRefresh() {
        if (!isFragmentUsingViewPager)
            refreshItems()
    }

    override fun onResume() {
        super<ScreenFragment>.onResume()

        if (!isFragmentUsingViewPager)
            super<Recycler>.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)

        if (!isFragmentUsingViewPager)
            super<Recycler>.onSaveInstanceState(outState)
    }

    override fun refresh() {
        onRefresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyDataSetChanged() {
        super<Recycler>.notifyDataSetChanged()
    }

    fun refreshAdapter() {
        refreshAdapterImpl()
    }

    /**
     * position is a position in the item list; it is mapped to an adapter position before
     * notifying.
     */
    fun notifyItemChanged(position: Int, itemCount: Int) {
        notifyItemChangedRange(toAdapterPosition(position), itemCount)
    }

    /**
     * from and to are used as adapter positions without mapping; moveItem maps them first.
     */
    fun notifyItemMoved(from: Int, to: Int) {
        notifyItemMovedImpl(from, to)
    }

    override fun setMaxRecycledViews(viewType: Int, max: Int) {
        recyclerView.recycledViewPool.setMaxRecycledViews(viewType, max)
    }

    override fun onLoadStart() = Unit
    override fun hasItemDecoration() = true
    override fun getRefreshButton(): Button? = findViewCached(R.id.bRefresh) as Button?

    override fun scrollToItem(position: Int) {
        scrollToAdapterPosition(toAdapterPosition(position))
    }

    override fun onItemBound(position: Int, itemView: View) = Unit
    override fun bindHolderView(position: Int, itemView: View) = Unit

    abstract inner class BaseRecyclerHolder : RecyclerViewHolder<T> {
        /**
         * The placeholder value is ignored; only the choice of constructor sets the boolean passed
         * up.
         */
        constructor(itemView: View) : super(this@RecyclerFragment2, itemView, false)
        constructor(itemView: View, placeholder: Int) : super(this@RecyclerFragment2, itemView, true)
    }

    override val emptyViewType: Int get() = -4

    /**
     * Margins are adjusted for each item view once, when its holder is created.
     */
    abstract inner class ItemRecyclerHolder(itemView: View) : BaseRecyclerHolder(itemView) {
        init {
            this@RecyclerFragment2.fixOutOfBoundsViewMarginFor(itemView)
        }

        override fun bind(position: Int, item: T) {}
    }

    override val emptyLayoutRes: Int get() = R.layout.item_empty

    open inner class EmptyRecyclerHolder(view: View) : ItemRecyclerHolder(view), EmptyHolder {
        final override val emptyText: TextView = view.findViewById(R.id.tvEmpty)

        final override fun onAttach(position: Int) {
            super<EmptyHolder>.onAttach(position)
        }

        override fun clearText() {
            emptyText.text = null
        }

        override fun onDetach() {
            super<EmptyHolder>.onDetach()
        }

        final override fun bind(position: Int, item: T) {}
    }

    override fun createEmptyHolder(viewType: Int, view: View): RecyclerViewHolder<T> = createEmptyItemHolder(viewType, view)

    open fun createEmptyItemHolder(viewType: Int, view: View): ItemRecyclerHolder = EmptyRecyclerHolder(view)

    override fun getSectionTitle(position: Int): String? = null

    override val screenName: String get() = screenTitle ?: javaClass.simpleName

    override val screenWidth: Int get() = screenWidthOf(activity)

    override fun getItemSpacingPx(position: Int): Int = dpToPx(44)
    override val columns: Int
        get() = 1

    override val dividerSize: Int
        @Dimension get() = 0

    override fun createRecyclerAdapter(): RecyclerAdapter<*> = RecyclerAdapter(this)
    override fun createItemController() = ItemController(this)
    override fun isItemFullHeight(position: Int) = false
    override fun isItemDraggable(position: Int) = false
    override fun getLayoutId() = if (hasRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list
    override fun hasRefreshButton() = false

    override fun moveItem(from: Int, to: Int) {
        notifyItemMoved(toAdapterPosition(from), toAdapterPosition(to))
    }

    override fun hasFooter(): Boolean = false
    override fun hasHeader(): Boolean = false
    override fun hasLoadMore() = false
    override fun isPaginated() = false
    override fun showsEmptyView() = true

    /**
     * Layout is requested only once the list has been laid out and no load is running.
     */
    fun requestLayoutIfLaidOut() {
        if (!isLoadingItems() && recyclerView.isLaidOut)
            recyclerView.requestLayout()
    }

    override fun onLoadFinished() = Unit
    override val itemOffset get() = 0
    override val swipeRefreshLayout: SwipeRefreshLayout? get() = findViewCached(R.id.srl) as SwipeRefreshLayout?

    var viewCache = LinkedHashMap<Int, View>()

    /**
     * The first lookup that finds a view stores it under its id. A missing view is not cached, so
     * the lookup tries again next time.
     */
    open fun findViewCached(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.let {
            viewCache[id] = it
            it
        }
    }

    override fun clearCache() {
        viewCache.clear()
    }

    /**
     * The cast fails if the layout's rv view is not a FixedRecyclerView.
     */
    override val recyclerView: RecyclerView get() = findViewCached(R.id.rv) as FixedRecyclerView
    override fun getItemViewType(position: Int) = 0
    /**
     * The drawer is offered only outside search mode and page loading, and only when the host is a
     * DrawerActivity.
     */
    open fun isDrawerAvailable(): Boolean = !isSearchMode() && !isPageLoading() && activity is DrawerActivity
    override val hostActivity: Activity?
        get() = activity
    override val fragment: Fragment
        get() = this
    override val toolbarActivity: ToolbarActivity?
        get() = toolbarActivity(this)
    override val inflater: LayoutInflater?
        get() = activity?.layoutInflater
    override fun isSearchMode() = false
    override val smoothScrollingItem get() = false

    /**
     * The value comes from WRAP_CONTENT, whatever the position.
     */
    override fun getSpanSizeForItem(position: Int) = RecyclerView.LayoutParams.WRAP_CONTENT

    override val emptyTextRes: Int
        @StringRes get() = R.string.no_results
}
