/*
 * Hosts a RecyclerView list of items of type T inside a ToolbarActivity and keeps the state and
 * views that the Recycler interface drives. Lifecycle callbacks are forwarded to both
 * ToolbarActivity and Recycler in a fixed order. Setup creates the views, then attaches the scroll
 * listener and loads the items. Teardown detaches the listener and releases the views before the
 * activity is destroyed. The items, scroll position, smooth scroller and span size lookup are
 * stored here for Recycler to read and write, while many open hooks return defaults that
 * subclasses override. Inner holder classes tie item views to this activity, and EmptyHolder shows
 * the empty state message.
 */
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
import app.recycler.DefaultRecyclerAdapter
import app.recycler.RecyclerSmoothScroller
import app.recycler.ScrollPauseListener
import app.recycler.SpanSizeProvider
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.view.Button

abstract class RecyclerActivity<T> : ToolbarActivity(), Recycler<T> {

    /**
     * Filled by findCachedViewById, which recyclerView, refreshButton and swipeRefreshLayout read
     * through.
     */
    private val viewCache = LinkedHashMap<Int, View>()


    // Configuration handling
    //////////////////////////////////////////////////////////////////

    override fun refreshToolbarState() {
        super.refreshToolbarState()

        // Zero deltas make the listener look at the list's current position again without any real
        // scroll. Nothing happens when no listener is set.
        scrollListener?.onScrolled(recyclerView, 0, 0)
    }

    open fun onEmpty() {
    }

    open fun onNonEmpty() {
    }

    override fun fixOutOfBoundsViewMarginFor(view: View) {
        view.fixOutOfBoundsViewMargin()
    }

    /**
     * Uses the container view when the layout has one, and the list itself otherwise.
     */
    open val scrollingView: View get() = findViewById(R.id.container) ?: recyclerView

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The activity handles the change first, then Recycler's default reacts to it.
        super<ToolbarActivity>.onConfigurationChanged(newConfig)

        super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // The scroll listener is detached and the list released before the superclass destroys
        // the activity.
        detachScrollListener(true)

        // Runs after the listener is detached and before super.onDestroy, while the views still
        // exist.
        onDestroyView()

        super.onDestroy()
    }

    override fun onPause() {
        // Pause runs in the reverse order of onResume: the Recycler part stops before the activity
        // pauses.
        super<Recycler>.onPause()

        super<ToolbarActivity>.onPause()
    }

    override fun onResume() {
        super<ToolbarActivity>.onResume()

        super<Recycler>.onResume()
    }


    // Initialisation handling
    //////////////////////////////////////////////////////////////////

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Written into the same bundle after the superclass has saved its state.
        saveScrollPosition(outState)
    }

    /** Sets the list up (ToolbarActivity calls this right before [onRestoreState]). */
    override fun onCreateView(savedInstanceState: Bundle?) = super<Recycler>.onCreateView(savedInstanceState)

    /**
     * An override that skips super leaves the scroll listener unattached and loads no items.
     */
    @CallSuper
    override fun onRestoreState(savedInstanceState: Bundle?) {
        // The views are set up (onCreateView) before the scroll listener is attached, and the
        // items are loaded last.
        attachScrollListener()

        loadItems()
    }

    /** Looks a view up by id once and keeps it for later calls. */
    open fun findCachedViewById(id: Int): View? {
        // Only views that were found are stored. An id with no view is searched again on every
        // later call.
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

    private var scroller: RecyclerView.SmoothScroller? = null

    /**
     * Returns whatever setSmoothScroller last stored, and null before any call.
     */
    override val smoothScroller: RecyclerView.SmoothScroller? get() = scroller

    override fun setSmoothScroller(scroller: RecyclerSmoothScroller) {
        this.scroller = scroller
    }

    override var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Starts at -1.
     */
    override var scrollPosition: Int = -1

    open fun onScrollStopped() {
    }


    // Data handling
    //////////////////////////////////////////////////////////////////

    override val emptyTitle: String get() = ""

    override val items = arrayListOf<T>()

    /**
     * Can be assigned from outside only through setSpanSizeLookup, which stores the given
     * SpanSizeProvider itself as the lookup.
     */
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
        private set

    override fun setSpanSizeLookup(lookup: SpanSizeProvider?) {
        spanSizeLookup = lookup
    }

    override var isLoadingCache = false

    override var isReloadPending = false

    open var isProgressVisible = false

    open val isRefreshable get() = true

    open var highlightPosition: Int = -1

    override fun createAdapter(): DefaultRecyclerAdapter<T> = DefaultRecyclerAdapter(this)

    /**
     * Created on first access and then reused for the life of the activity.
     */
    override val pauseOnScrollListener by lazy { ScrollPauseListener(this) }

    /**
     * Calls refreshItems directly, not refresh. An override of refresh therefore changes
     * refreshFromNetwork but not this pull to refresh.
     */
    override fun onRefresh() = refreshItems()

    /** Loads the items again, like a pull to refresh. */
    open fun refresh() = refreshItems()

    /** An outdated list is loaded through [refresh], which the screens override to fetch their items. */
    override fun refreshFromNetwork() = refresh()

    open fun isPlaceholder(position: Int): Boolean {
        // the lookup still throws for an invalid position
        items[position]
        return false
    }

    open fun isHighlighted(item: T) = false

    open fun isDividerEnabled() = false

    open fun isReverseLayout() = false

    open fun isHorizontal() = false

    open fun hasStableIds() = false

    open fun showsEmptyView() = true

    open fun isFullSpanViewType(viewType: Int) = false

    open fun isHeaderPosition(position: Int) = false

    open fun getItemTitle(position: Int): String? = null

    /** The screen shows a header above its list; the list itself has no header row. */
    open fun hasHeader() = false

    override val headerCount: Int get() = 0

    open fun getItemHeight(viewType: Int) = -2

    /**
     * 44 is converted by ThemeUtils.dpToPxInt on every call.
     */
    open fun getItemMinHeight(viewType: Int) = ThemeUtils.dpToPxInt(44)


    // View handling
    //////////////////////////////////////////////////////////////////

    override val hostActivity: Activity get() = this

    override val toolbarActivity: ToolbarActivity get() = this

    override val fragment: Fragment? get() = null

    override val inflater: LayoutInflater get() = layoutInflater

    override val screenName2: String get() = javaClass.simpleName

    open val logTag: String get() = javaClass.simpleName

    /**
     * The two constructors differ only in the boolean they pass to RecyclerViewHolder: false for
     * the one-argument form, true when a view type is given.
     */
    abstract inner class BaseRecyclerHolder : RecyclerViewHolder<T> {
        constructor(itemView: View) : super(this@RecyclerActivity, itemView, false)
        constructor(itemView: View, viewType: Int) : super(this@RecyclerActivity, itemView, true)
    }

    abstract inner class ItemHolder(itemView: View) : BaseRecyclerHolder(itemView) {
        init {
            // Runs when the holder is built, so the margin is adjusted before any bind.
            this@RecyclerActivity.fixOutOfBoundsViewMarginFor(itemView)
        }

        override fun bind(position: Int, item: T) {
        }
    }

    /**
     * A header row: not clickable and bound without an item, by its adapter position, through
     * [onBind].
     */
    abstract inner class HeaderViewHolder(itemView: View) : BaseRecyclerHolder(itemView) {
        override fun bind(position: Int, item: T) {
        }

        override fun onPositionChanged(position: Int) = onBind(position)

        open fun onBind(position: Int) {
        }
    }

    /**
     * Both defaults give an EmptyHolder. Subclasses override these to supply holders for their
     * real rows.
     */
    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = EmptyHolder(itemView)

    override fun createEmptyViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = EmptyHolder(itemView)

    override val hasRefreshButton get() = false

    override val emptyLayoutId get() = LayoutIds.item_empty

    @get:StringRes
    override val emptyTextResId get() = StringIds.no_results

    inner class EmptyHolder(view: View) : ItemHolder(view), EmptyStateView {
        /**
         * Throws at construction when the inflated view has no tvEmpty.
         */
        val emptyText : TextView = view.findViewById(IdRes.tvEmpty)!!

        override fun onPositionChanged(position: Int) {
            // The message is recomputed each time the holder moves to a new position.
            EmptyStateView.EmptyStateHelper.updateMessage(this)
        }

        override fun clearText() {
            emptyText.text = null
        }

        override fun onDetached() {
            // A detached holder keeps no old message for when it is reused.
            clearText()
        }

        override fun getTextView(): TextView = emptyText

        override fun bind(position: Int, item: T) {
        }
    }


    // Layout
    //////////////////////////////////////////////////////////////////

    override fun getLayoutRes(): Int = if (hasRefreshButton) LayoutIds.activity_list_with_refresh_button else LayoutIds.activity_list

    /**
     * The view must be a FixedRecyclerView, or the cast throws. A missing view also throws.
     */
    override val recyclerView: RecyclerView get() = findCachedViewById(IdRes.rv) as FixedRecyclerView

    /**
     * The nullable cast gives null when the layout has no refresh button.
     */
    override val refreshButton get() = findCachedViewById(IdRes.bRefresh) as Button?

    override val swipeRefreshLayout get() = findCachedViewById(IdRes.srl) as SwipeRefreshLayout?

    @get:Dimension
    override val spacing: Int get() = 0

    open fun onViewAttached(view: View) {
    }

}
