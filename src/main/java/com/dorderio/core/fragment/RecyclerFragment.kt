/*
 * Hosts a list screen by combining a dialog-screen fragment's lifecycle with the Recycler
 * interface's default list behavior. initScreen builds the view, loads items, then attaches a
 * scroll listener and runs it once at zero offset. Each lifecycle override calls both supertypes
 * explicitly, and skips the Recycler side while layoutFailed is set. Views are found by id through
 * a per-fragment cache that onDestroyView clears. The default holders only show the empty state
 * and bind nothing.
 */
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
import app.recycler.DefaultRecyclerAdapter
import app.recycler.RecyclerSmoothScroller
import app.recycler.ScrollPauseListener
import app.recycler.SpanSizeProvider
import app.resource.LayoutIds
import app.resource.StringIds
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.ThemeUtils

abstract class RecyclerFragment<T : Any?> : DialogScreenFragment(), Recycler<T> {
    /**
     * Only setSpanSizeLookup can change this from outside, because the setter is private.
     */
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
        private set
    private var scroller: RecyclerView.SmoothScroller? = null
    override var scrollListener: RecyclerView.OnScrollListener? = null
    override var isLoadingCache = false
    override var isReloadPending = false
    override var scrollPosition = -1
    open var multiSelect = false
    open fun isAnimationEnabled(): Boolean = true
    open fun isSwipeEnabled(): Boolean = false
    open fun isPagingEnabled(): Boolean = false
    open fun isHorizontal(): Boolean = false
    open fun isReverseLayout(): Boolean = false

    // Only looks the item up (so a bad position still throws); no item counts as an empty one here.
    open fun isEmptyAt(position: Int): Boolean {
        items[position]
        return false
    }

    /**
     * Every span index gets the same 44dp gap, converted to pixels.
     */
    open fun getItemSpacing(spanIndex: Int) = ThemeUtils.dpToPxInt(44)
    open var selectedPosition = RecyclerView.NO_POSITION
    override val items = arrayListOf<T>()
    override fun isOfflineMode() = true
    open fun onItemsChanged() = Unit

    /** A footer row follows the items when true. */
    open fun hasFooter() = false

    /**
     * Gives 1 when hasFooter() is true and 0 otherwise, so the adapter sees at most one extra row.
     */
    override val footerCount: Int get() = if (hasFooter()) 1 else 0
    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = EmptyViewHolder(itemView)
    override fun createEmptyViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = EmptyViewHolder(itemView)
    /**
     * hasRefreshButton chooses the layout, and with it whether the bRefresh lookup below can find
     * a view or returns null.
     */
    override val layoutRes: Int get() = if (hasRefreshButton) LayoutIds.fragment_list_with_refresh_button else LayoutIds.fragment_list
    override val refreshButton: Button?
        get() = findCachedViewById(ViewIds.bRefresh) as Button?
    override fun onRefresh() {
        // If the layout failed, there is no list to reload, so the refresh is ignored.
        if (!layoutFailed)
            refreshItems()
    }
    override fun initScreen(savedInstanceState: Bundle?) {
        // The view must exist before loadItems runs, and before recyclerView is read below.
        onCreateView(savedInstanceState)
        loadItems()
        // A listener set earlier is kept, and a new DividerScrollListener is made only while the
        // fragment is attached. The same check guards the `!!` below, so that line only runs when
        // a listener is present.
        if (scrollListener == null && FragmentUtils.isAttached(this))
            scrollListener = DividerScrollListener(this)
        if (FragmentUtils.isAttached(this)) {
            recyclerView.addOnScrollListener(scrollListener!!)
            // The zero-offset call lets the listener set its state for the first position before
            // the user scrolls.
            scrollListener?.onScrolled(recyclerView, 0, 0)
        }
    }
    override val hostActivity
        get() = activity
    override val fragment: Fragment
        get() = this
    override fun createAdapter() = DefaultRecyclerAdapter(this)
    open fun getItemTitle(position: Int): String? = null
    override val emptyTitle: String get() = ""
    override val swipeRefreshLayout get() = findCachedViewById(ViewIds.srl) as SwipeRefreshLayout?
    override val recyclerView: RecyclerView get() = findCachedViewById(ViewIds.rv) as FixedRecyclerView
    override fun fixOutOfBoundsViewMarginFor(view: View) = view.fixOutOfBoundsViewMargin()
    override val screenName2: String get() = screenName
    @Dimension
    open val loadingPadding: Int = 0
    override val emptyLayoutId get() = LayoutIds.item_empty
    @StringRes
    override val emptyTextResId: Int = StringIds.no_results
    override val inflater: LayoutInflater get() = layoutInflater
    override val toolbarActivity: ToolbarActivity? get() = FragmentUtils.getToolbarActivity(this)

    /**
     * Recycler pauses before the fragment does, and onResume reverses that order.
     */
    override fun onPause() {
        if (!layoutFailed)
            super<Recycler>.onPause()
        super<DialogScreenFragment>.onPause()
    }

    override fun onResume() {
        super<DialogScreenFragment>.onResume()
        if (!layoutFailed)
            super<Recycler>.onResume()
    }

    override val pauseOnScrollListener by lazy { ScrollPauseListener(this) }

    /**
     * Without a valid layout there is no scroll position to save, so the bundle gets only the
     * fragment's own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super<DialogScreenFragment>.onSaveInstanceState(outState)
        if (!layoutFailed)
            saveScrollPosition(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<DialogScreenFragment>.onConfigurationChanged(newConfig)
        if (!layoutFailed)
            super<Recycler>.onConfigurationChanged(newConfig)
    }

    /**
     * Recycler tears down first, while its views are still there, and then the cache is emptied so
     * no view from the destroyed layout is handed out later.
     */
    override fun onDestroyView() {
        super<Recycler>.onDestroyView()
        super<DialogScreenFragment>.onDestroyView()
        clearViewCache()
    }

    override fun setSpanSizeLookup(lookup: SpanSizeProvider?) {
        spanSizeLookup = lookup
    }

    override val smoothScroller: RecyclerView.SmoothScroller? get() = scroller

    override fun setSmoothScroller(scroller: RecyclerSmoothScroller) {
        this.scroller = scroller
    }

    /**
     * Maps a view id to the view found for it, and lives until clearViewCache.
     */
    private val cachedViews = mutableMapOf<Int, View?>()

    open fun findCachedViewById(id: Int): View? {
        // A null entry counts as a miss. A failed lookup, for example before getView() exists,
        // stores nothing, so a later call tries again.
        var view = cachedViews[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            cachedViews[id] = view
        }
        return view
    }

    override fun clearViewCache() {
        super.clearViewCache()
        cachedViews.clear()
    }

    open fun onViewBound(view: View?) = Unit

    inner class EmptyViewHolder(view: View) : EmptyStateViewHolder(view), EmptyStateView {
        /**
         * The layout must hold tvEmpty, or building the holder throws.
         */
        private val textView: TextView = view.findViewById<TextView>(ViewIds.tvEmpty)!!

        override fun getTextView(): TextView = textView

        override fun onPositionChanged(position: Int) {
            // The empty message is worked out again every time the holder moves to a new position.
            EmptyStateView.EmptyStateHelper.updateMessage(this)
        }

        override fun clearText() {
            textView.text = null
        }

        override fun onDetached() {
            clearText()
        }

        override fun bind(position: Int, item: T) = Unit
    }

    abstract inner class BaseRecyclerViewHolder : RecyclerViewHolder<T> {
        /**
         * The two-argument constructor passes true as the last argument to RecyclerViewHolder, and
         * the one-argument form passes false.
         */
        constructor(itemView: View, viewType: Int) : super(this@RecyclerFragment, itemView, true)
        constructor(itemView: View) : super(this@RecyclerFragment, itemView, false)
    }

    abstract inner class EmptyStateViewHolder(view: View) : BaseRecyclerViewHolder(view) {

        init {
            // Runs once, when the holder is built, so each empty-state view gets the margin fix
            // before it is shown.
            this@RecyclerFragment.fixOutOfBoundsViewMarginFor(view)
        }

        override fun bind(position: Int, item: T) = Unit
    }
}
