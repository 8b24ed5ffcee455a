package com.dorderio.core.fragment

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
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.view.Button
import app.recycler.EmptyStateView
import app.recycler.RecyclerAdapter
import app.recycler.RecyclerSmoothScroller
import app.recycler.ScrollPauseListener
import app.recycler.SpanSizeProvider
import app.resource.LayoutIds
import app.resource.StringIds
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.ThemeUtils

abstract class RecyclerFragment<T : Any?> : DialogScreenFragment(), Recycler<T> {
    private var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
    private lateinit var scroller: RecyclerView.SmoothScroller
    private var scrollListener: RecyclerView.OnScrollListener? = null
    override var multiSelect = false
    override fun onItemBound(position: Int, view: View) = Unit
    override var isLoading = false
    override val isItemSelectable: Boolean get() = true
    override fun isAnimationEnabled(): Boolean = true
    override fun isSwipeEnabled(): Boolean = false
    override fun isPagingEnabled(): Boolean = false
    override fun isHorizontal(): Boolean = false
    override fun isReverseLayout(): Boolean = false
    override val spanCount get() = 1
    override fun isItemViewFullSpan(position: Int): Boolean = false
    override fun getFooterCount(): Int = 0
    override fun isFooterItem(item: T): Boolean = false
    override fun isHeaderSticky(): Boolean = false
    override fun isHeaderAt(position: Int): Boolean = false

    // Only looks the item up (so a bad position still throws); no item counts as an empty one here.
    override fun isEmptyAt(position: Int): Boolean {
        items[position]
        return false
    }

    override fun getItemSpacing(spanIndex: Int) = ThemeUtils.dpToPxInt(44)
    override fun getItemSpanSize(viewType: Int) = -2
    override fun getColumnCount(): Int = ThemeUtils.getDefaultAccentColor(activity)
    override var selectedPosition = RecyclerView.NO_POSITION
    override val items = arrayListOf<T>()
    override fun isEmpty(): Boolean = items.isEmpty()
    override fun getEmptyItems(): List<T> = emptyList()
    /**
     * List positions are turned into adapter positions before the adapter is notified.
     */
    override fun notifyItemMoved(from: Int, to: Int) = moveItem(adapterPositionOf(from), adapterPositionOf(to))
    override fun notifyItemChanged(position: Int) = notifyAdapterItemChanged(adapterPositionOf(position))
    override fun canDragItems(): Boolean = false
    override fun onItemsChanged() = Unit
    override fun onItemsLoaded() = Unit
    override val headerViewType get() = 0
    override fun getItemViewType(position: Int): Int = 0
    override fun getScrollListener() = this.scrollListener
    override fun setScrollListener(value: RecyclerView.OnScrollListener) { this.scrollListener = value }
    override fun getScroller() = scroller
    override fun setScroller(value: RecyclerSmoothScroller) { scroller = value }
    override val emptyItemLayoutId get() = LayoutIds.item_empty
    override fun createViewHolder(viewType: Int, view: View): RecyclerViewHolder<T> = EmptyViewHolder(view)
    override fun onItemClick(position: Int, view: View) = Unit
    override fun hasRefreshButton() = false
    override val layoutId: Int
        get() = if (hasRefreshButton()) LayoutIds.fragment_list_with_refresh_button else LayoutIds.fragment_list
    override val refreshButton: Button?
        get() = findCachedViewById(ViewIds.bRefresh) as Button?
    override fun onRefresh() {
        // Refresh requests are ignored when the layout failed.
        if (!layoutFailed)
            refresh()
    }
    override fun onRefreshStarted() = Unit
    override fun initScreen(savedInstanceState: Bundle?) {
        super<Recycler>.initScreen(savedInstanceState)
        // The listener is created once and then kept. Later calls reuse it instead of making a new
        // one.
        if (scrollListener == null && FragmentUtils.isAttached(this))
            scrollListener = DividerScrollListener(this)
        if (FragmentUtils.isAttached(this)) {
            // The previous step has set the listener whenever the fragment is attached, so it is
            // not null here.
            recyclerView.addOnScrollListener(scrollListener!!)
            // A zero-distance scroll lets the listener work out its initial state before the user
            // scrolls.
            scrollListener?.onScrolled(recyclerView, 0, 0)
        }
    }
    override val hostActivity
        get() = activity
    override val fragment: Fragment
        get() = this
    override fun newAdapterFactory() = RecyclerAdapter(this)
    override fun getItemTitle(position: Int): String? = null
    override val emptyText: String get() = ""
    override val swipeRefreshLayout get() = findCachedViewById(ViewIds.srl) as SwipeRefreshLayout?
    override val recyclerView: RecyclerView get() = findCachedViewById(ViewIds.rv) as FixedRecyclerView
    override fun setMaxRecycledViews(viewType: Int, max: Int) {
        recyclerView.recycledViewPool.setMaxRecycledViews(viewType, max)
    }
    override fun fixOutOfBoundsViewMarginFor(v: View) = fixOutOfBoundsViewMargin(v)
    override val title2: String get() = screenTitle
    @Dimension
    override val loadingPadding: Int get() = 0
    @StringRes
    override val noResultsStringId: Int get() = StringIds.no_results
    override val noResultsPadding: Int get() = -4
    override fun getInflater(): LayoutInflater? = activity?.getLayoutInflater()
    override val toolbarActivity: ToolbarActivity? get() = FragmentUtils.getToolbarActivity(this)

    /**
     * The list part pauses before the fragment does, the reverse of onResume. It is skipped when
     * the layout failed.
     */
    override fun onPause() {
        if (!layoutFailed)
            super<Recycler>.onPause()
        super<DialogScreenFragment>.onPause()
    }

    override fun onResume() {
        // The fragment resumes first, then the list part, which runs only if the layout did not
        // fail.
        super<DialogScreenFragment>.onResume()
        if (!layoutFailed)
            super<Recycler>.onResume()
    }

    override fun newViewHolderFactory() = ScrollPauseListener(this)

    override fun onSaveInstanceState(outState: Bundle) {
        super<DialogScreenFragment>.onSaveInstanceState(outState)
        if (!layoutFailed)
            super<Recycler>.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<DialogScreenFragment>.onConfigurationChanged(newConfig)
        if (!layoutFailed)
            super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        super<Recycler>.onDestroyView()
        super<DialogScreenFragment>.onDestroyView()
        // The cache is cleared last, so both onDestroyView calls above still get the cached views,
        // and nothing from the destroyed hierarchy is handed out afterwards.
        clearViewCache()
    }

    override fun setSpanSizeLookup(provider: SpanSizeProvider?) {
        spanSizeLookup = provider
    }

    override fun getSpanSizeLookup() = spanSizeLookup

    /**
     * Views are cached by id for the current view hierarchy only and must be cleared when that
     * hierarchy is destroyed.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    open fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // A missing view is returned as null without being cached, so a later call looks it up
            // again once the view exists.
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewBound(view: View?) = Unit

    inner class EmptyViewHolder(view: View) : EmptyStateViewHolder(view), EmptyStateView {
        override val textView: TextView = view.findViewById<TextView>(ViewIds.tvEmpty)

        override fun clear() {
            // Clearing resets the text to null rather than to an empty string.
            textView.text = null
        }

        override fun bind(position: Int, item: T) = Unit
    }

    abstract inner class BaseRecyclerViewHolder : RecyclerViewHolder<T> {
        /**
         * The view type is not used. The two constructors differ only in the flag passed to the
         * base class.
         */
        constructor(itemView: View, viewType: Int) : super(this@RecyclerFragment, itemView, true)
        constructor(itemView: View) : super(this@RecyclerFragment, itemView, false)
    }

    abstract inner class EmptyStateViewHolder(view: View) : BaseRecyclerViewHolder(view) {

        init {
            // Every empty-state holder gets its margin adjusted once, when it is created.
            fixOutOfBoundsViewMargin(view)
        }

        override fun bind(position: Int, item: T) = Unit
    }
}
