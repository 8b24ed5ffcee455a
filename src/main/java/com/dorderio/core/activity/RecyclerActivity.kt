package com.dorderio.core.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.FixedRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds as IdRes
import app.resource.LayoutIds
import app.resource.StringIds
import app.util.ThemeUtils
import app.recycler.EmptyStateView
import app.recycler.RecyclerAdapter2
import app.recycler.ScrollPauseListener
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.view.Button

/**
 * Base activity showing a list of items of type T; it supplies defaults for the Recycler
 * interface.
 */
abstract class RecyclerActivity<T> : ToolbarActivity(), Recycler<T> {

    override fun getScreenWidth(): Int = ThemeUtils.getDefaultAccentColor(this)

    override fun canDragItems() = false

    private val viewCache = LinkedHashMap<Int, View>()


    // Configuration handling
    //////////////////////////////////////////////////////////////////

    override fun refreshToolbarState() {
        super.refreshToolbarState()

        // A zero-distance scroll makes the listener re-evaluate from the current position without
        // moving the list.
        scrollListener?.onScrolled(recyclerView, 0, 0)
    }

    override fun onEmpty() {
    }

    override fun onNonEmpty() {
    }

    override fun fixOutOfBoundsViewMarginFor(v: View) {
        fixOutOfBoundsViewMargin(v)
    }

    /**
     * Uses the container when there is one, otherwise the RecyclerView.
     */
    override val scrollingView: View get() = container ?: recyclerView

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        onConfigChanged(newConfig)
    }

    override fun onDestroy() {
        // The scroll listener is detached and listeners cleared before the superclass destroys the
        // activity.
        detachScrollListener(true)

        clearListeners()

        super.onDestroy()
    }

    override fun onPause() {
        // View state is reset before the superclass pauses.
        resetViewState()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Data is refreshed on every resume, not only on first start.
        refreshData()
    }


    // Initialisation handling
    //////////////////////////////////////////////////////////////////

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        saveScrollPosition(outState)
    }

    @CallSuper
    override fun onRestoreState(savedInstanceState: Bundle?) {
        // Views are set up before the scroll listener is attached.
        setupViews(savedInstanceState)

        attachScrollListener()
    }

    /** Looks a view up by id once and keeps it for later calls. */
    open fun findCachedViewById(id: Int): View? {
        // Only non-null lookups are cached; a cached view is returned without a new lookup.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null)
                viewCache[id] = view
        }
        return view
    }


    // Scrolling
    //////////////////////////////////////////////////////////////////

    override lateinit var scroller: RecyclerView.SmoothScroller

    override var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onScrollStopped() {
    }


    // Data handling
    //////////////////////////////////////////////////////////////////

    override val emptyTitle: String get() = ""

    override val items = arrayListOf<T>()

    override val defaultItems: List<T> get() = emptyList()

    override val defaultSpanCount: Int get() = 1

    override var spanSizeLookup2: GridLayoutManager.SpanSizeLookup? = null

    override var isSwipeRefreshEnabled = false

    override var isProgressVisible = false

    override val isRefreshable get() = true

    override var highlightPosition: Int = -1

    override fun createAdapter(): RecyclerAdapter2<T> = RecyclerAdapter2(this)

    override fun createDecoration() = ScrollPauseListener<T>(this)

    override fun onRefresh() = refreshItems()

    @SuppressLint("NotifyDataSetChanged")
    override fun refreshAdapterData() = super<Recycler>.refreshAdapterData()

    /**
     * Item indexes are turned into adapter positions before the adapter is notified.
     */
    override fun notifyItemMoved(from: Int, to: Int) =
        notifyAdapterItemMoved(toAdapterPosition(from), toAdapterPosition(to))

    override fun notifyItemChanged(position: Int) = notifyAdapterItemChanged(toAdapterPosition(position))

    override fun isPlaceholder(position: Int): Boolean {
        // the lookup still throws for an invalid position
        items[position]
        // No item is ever a placeholder here.
        return false
    }

    override fun isHighlighted(item: T) = false

    override fun isDividerEnabled() = false

    override fun isReverseLayout() = false

    override fun isHorizontal() = false

    override fun isStaggered() = false

    override fun hasStableIds() = false

    override fun showsEmptyView() = true

    override fun isFullSpanViewType(viewType: Int) = false

    override fun isHeaderPosition(position: Int) = false

    override fun getItemViewType(position: Int) = 0

    override fun getItemTitle(position: Int): String? = null

    override val emptyViewType get() = -4

    override val headerCount: Int get() = 0

    override val footerCount: Int get() = 0

    override fun getItemHeight(viewType: Int) = -2

    /**
     * With ThemeUtils.dp, 44 dp makes rows at least about 88 px tall on a 2x screen.
     */
    override fun getItemMinHeight(viewType: Int) = ThemeUtils.dpToPxInt(44)

    override fun setMaxRecycledViews(viewType: Int, max: Int) {
        // The limit applies per view type in the shared recycled view pool.
        recyclerView.recycledViewPool.setMaxRecycledViews(viewType, max)
    }


    // View handling
    //////////////////////////////////////////////////////////////////

    override val activity: Activity get() = this

    override val toolbarActivity: ToolbarActivity get() = this

    override val fragment: Fragment? get() = null

    override val inflater: LayoutInflater get() = layoutInflater

    override val logTag: String get() = javaClass.simpleName

    override fun onItemClick(position: Int, v: View) {
    }

    override fun onItemLongClick(position: Int, v: View) {
    }

    abstract inner class BaseRecyclerHolder : RecyclerViewHolder<T> {
        constructor(itemView: View) : super(this@RecyclerActivity, itemView, false)
        /**
         * The viewType argument only selects this constructor, which passes true instead of false.
         */
        constructor(itemView: View, viewType: Int) : super(this@RecyclerActivity, itemView, true)
    }

    abstract inner class ItemHolder(itemView: View) : BaseRecyclerHolder(itemView) {
        init {
            // Runs once per holder, when it is created, not on each bind.
            this@RecyclerActivity.fixOutOfBoundsViewMargin(itemView)
        }

        override fun bind(position: Int, item: T?) {
        }
    }

    /**
     * Every view type gets an EmptyHolder.
     */
    override fun createViewHolder(viewType: Int, view: View): RecyclerViewHolder<T> = EmptyHolder(view)

    override val hasRefreshButton get() = false

    override fun getEmptyLayoutId() = LayoutIds.item_empty

    @StringRes
    override fun getEmptyTextResId() = StringIds.no_results

    inner class EmptyHolder(view: View) : ItemHolder(view), EmptyStateView {
        /**
         * Construction fails if the inflated layout has no tvEmpty view.
         */
        val emptyText : TextView = view.findViewById(IdRes.tvEmpty)

        override fun onRecycled() {
            // The text is cleared so a reused holder shows nothing from its last use.
            textView.text = null
        }

        override val textView: TextView get() = emptyText

        override fun bind(position: Int, item: T?) {
        }
    }


    // Layout
    //////////////////////////////////////////////////////////////////

    override val layoutRes: Int get() = if (hasRefreshButton) LayoutIds.activity_list_with_refresh_button else LayoutIds.activity_list

    /**
     * Throws if the view is missing or not a FixedRecyclerView; refreshButton and
     * swipeRefreshLayout give null when absent.
     */
    override val recyclerView: RecyclerView get() = findCachedViewById(IdRes.rv) as FixedRecyclerView

    override val refreshButton get() = findCachedViewById(IdRes.bRefresh) as Button?

    override val swipeRefreshLayout get() = findCachedViewById(IdRes.srl) as SwipeRefreshLayout?

    @get:Dimension
    override val spacing: Int get() = 0

    override fun isEmpty() = items.isEmpty()

    override fun onViewAttached(view: View) {
    }

}
