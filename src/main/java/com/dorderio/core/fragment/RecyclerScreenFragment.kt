/*
 * Joins a ScreenFragment and the Recycler interface for list screens, forwarding each lifecycle
 * callback to both supertypes in a fixed order. Items are loaded through loadData2 once the list
 * is set up, and the adapter is refreshed only while the screen is user visible. When a pager
 * hosts the fragment, the recycler's resume, pause, configuration and save handling is left out of
 * the usual callbacks; instead, resume runs when the page becomes visible. Views are looked up
 * through a per-layout cache that onDestroyView clears, and item positions are mapped to adapter
 * positions before any notification.
 */
package com.dorderio.core.fragment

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
import app.recycler.EmptyStateView
import app.recycler.RecyclerSmoothScroller
import app.recycler.ScrollPauseListener
import app.recycler.SpanSizeProvider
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
abstract class RecyclerScreenFragment<T> : ScreenFragment(), Recycler<T> {
    /**
     * Before the view is ready, reading recyclerView would cast a missing view and throw, so the
     * fragment's root view, which may be null, is used instead.
     */
    override fun getSnackbarAnchorView(): View? =
        if (isViewReady(this)) recyclerView else view

    /**
     * Both supertypes react, so each is called explicitly; the recycler part runs before the
     * screen part.
     */
    override fun notifyScrollChanged() {
        dispatchScrolled()
        super.notifyScrollChanged()
    }

    /**
     * ItemRecyclerHolder's init calls this once for each item view.
     */
    override fun fixOutOfBoundsViewMarginFor(view: View) {
        view.fixOutOfBoundsViewMargin()
    }

    /**
     * The screen's load hook is routed to the open loadData2, so subclasses extend loading there.
     */
    override fun loadData(savedInstanceState: Bundle?) = loadData2(savedInstanceState)

    /** Sets the list up (Recycler's setup); subclasses add their views to it. */
    override fun onCreateView(savedInstanceState: Bundle?) = super<Recycler>.onCreateView(savedInstanceState)

    /**
     * Recycler loading runs first, so items exist before a visible screen is notified and before
     * the drawer is set up.
     */
    open fun loadData2(savedInstanceState: Bundle?) {
        onCreateView(savedInstanceState)
        loadItems()

        // A hidden screen skips this refresh; onUserVisibilityChanged refreshes the adapter once
        // the screen is shown.
        if (isUserVisible)
            refreshAdapter()

        if (isDrawerAvailable())
            try {
                (activity as? DrawerActivity)?.updateDrawerIndicator()
            } catch (t: Throwable) {
                // Drawer setup problems are logged instead of crashing the screen
                Logger2.log(t, 3)
            }
    }

    /**
     * The Recycler contract reads the scroller only through smoothScroller; setSmoothScroller is
     * its only writer.
     */
    private var scroller: RecyclerView.SmoothScroller? = null
    override val smoothScroller: RecyclerView.SmoothScroller? get() = scroller
    override fun setSmoothScroller(scroller: RecyclerSmoothScroller) {
        this.scroller = scroller
    }
    /**
     * The field is stored as the GridLayoutManager lookup type, but its only setter accepts a
     * SpanSizeProvider or null.
     */
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
        private set
    override fun setSpanSizeLookup(lookup: SpanSizeProvider?) {
        spanSizeLookup = lookup
    }
    /** The listener that pauses image loading while the list flings; lists may pause more. */
    open fun createScrollListener(): ScrollPauseListener<*> = ScrollPauseListener(this)
    /**
     * The listener is built once, on first access. createScrollListener is not called again, so
     * its result stays fixed for the fragment's lifetime.
     */
    override val pauseOnScrollListener by lazy { createScrollListener() }
    override var isLoadingCache: Boolean = false
    override var isReloadPending: Boolean = false
    override var scrollPosition: Int = -1
    /**
     * When true, defaultColumns switches to the 4 and 5 column layout. It starts false.
     */
    var isLoadingEnabled: Boolean = false
    override var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Positions passed to notifyItemChanged, moveItem and scrollToItem index this list and are
     * mapped through toAdapterPosition.
     */
    override val items = ArrayList<T>()
    /**
     * Starts at -1, which is outside every valid index.
     */
    open var selectedPosition: Int = -1
    /**
     * The default column count: 2 on a phone in portrait, 3 on a phone in landscape or a tablet in
     * portrait, 4 on a tablet in landscape. With isLoadingEnabled it is 4 in portrait and 5 in
     * landscape, whatever the device.
     */
    open val defaultColumns: Int
        get() = if (!isLoadingEnabled)
            if (isTablet) (if (isLandscape) 4 else 3) else if (isLandscape) 3 else 2
        else if (isLandscape) 5 else 4

    /** The [defaultColumns]; subclasses with their own grid override this. */
    override val spanCount: Int get() = defaultColumns

    /**
     * Only visible screens refresh their data; a hidden one has its loading state cleared so the
     * indicator does not keep spinning off screen. Pages of a pager load here, when shown.
     */
    override fun onUserVisibilityChanged(visible: Boolean) {
        // In offline mode, a list that becomes visible is handed to Config.prefsStore. The safe
        // call skips this when no store is set.
        if (visible && isOfflineMode()) {
            Config.prefsStore?.onRecyclerAttached(this)
        }

        // A null view means the layout is not created or is already gone, so nothing is refreshed.
        if (!visible) {
            setLoading(false)
        } else if (view != null) {
            // A pager page skips Recycler's onResume in onResume, so the recycler part resumes
            // here when the page is shown.
            if (isFragmentUsingViewPager)
                super<Recycler>.onResume()
            refreshAdapter()
        }
    }

    /** Whether a pager shows this list as one of its pages: it then loads when shown, not when resumed. */
    val isFragmentUsingViewPager: Boolean get() = pager != null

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
     * Loading is set to true before teardown, and the view cache is cleared last, after both
     * supertypes have released their views. Otherwise findViewCached would return views of the
     * destroyed layout.
     */
    override fun onDestroyView() {
        setLoading(true)
        super<Recycler>.onDestroyView()
        super<ScreenFragment>.onDestroyView()

        clearCache()
    }

    /**
     * A pager page never pauses the recycler part, matching onResume, which never resumes it for
     * such a page. On pause, the recycler part stops before the screen part.
     */
    override fun onPause() {
        if (!isFragmentUsingViewPager)
            super<Recycler>.onPause()

        super<ScreenFragment>.onPause()
    }

    override fun onRefresh() {
        // A hidden pager page ignores refresh requests, while a list outside a pager always
        // refreshes.
        if (!isFragmentUsingViewPager || isUserVisible)
            refreshItems()
    }

    /**
     * ScreenFragment resumes first, which reverses the order used in onPause.
     */
    override fun onResume() {
        super<ScreenFragment>.onResume()

        if (!isFragmentUsingViewPager)
            super<Recycler>.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)

        // Only a list outside a pager saves its scroll position, consistent with the other
        // recycler lifecycle steps a pager page skips.
        if (!isFragmentUsingViewPager)
            saveScrollPosition(outState)
    }

    /**
     * refresh() goes through onRefresh, so the pager visibility rule applies to it as well.
     */
    override fun refresh() {
        onRefresh()
    }

    /**
     * position is a position in the item list; it is mapped to an adapter position before
     * notifying.
     */
    fun notifyItemChanged(position: Int, itemCount: Int) {
        // Only the start position is mapped; itemCount is passed on unchanged.
        notifyItemRangeChanged(toAdapterPosition(position), itemCount)
    }

    open val columnSpan: Int
        get() = 0
    open fun onHeaderClicked(view: View) {}

    open val footerText get() = ""
    open val initialItems: List<T> get() = emptyList()

    open fun onEmptyAction() = Unit

    /**
     * from and to are item positions, mapped to adapter positions before notifying.
     */
    open fun moveItem(from: Int, to: Int) {
        notifyItemMoved(toAdapterPosition(from), toAdapterPosition(to))
    }

    open fun onLoadStart() = Unit
    open fun onLoadFinished() = Unit
    open fun hasItemDecoration() = true

    override val hasRefreshButton: Boolean get() = false
    /**
     * This is null when the layout has no bRefresh view, because findViewCached returns null and
     * the cast allows null.
     */
    override val refreshButton: Button? get() = findViewCached(R.id.bRefresh) as Button?

    /** Rows above the items that scrolling to an item skips as well, e.g. a title row. */
    open val scrollOffset: Int get() = 0

    open fun scrollToItem(position: Int) {
        // scrollOffset is added after mapping. Example: if item 3 maps to adapter position 4 and
        // scrollOffset is 1, position 5 is requested.
        scrollToPosition(toAdapterPosition(position) + scrollOffset, null)
    }

    abstract inner class BaseRecyclerHolder : RecyclerViewHolder<T> {
        /**
         * The placeholder value is ignored; only the choice of constructor sets the boolean passed
         * up.
         */
        constructor(itemView: View) : super(this@RecyclerScreenFragment, itemView, false)
        constructor(itemView: View, placeholder: Int) : super(this@RecyclerScreenFragment, itemView, true)
    }

    /**
     * Margins are adjusted for each item view once, when its holder is created.
     */
    abstract inner class ItemRecyclerHolder(itemView: View) : BaseRecyclerHolder(itemView) {
        init {
            // The call is qualified because the holder is an inner class. It reaches the
            // fragment's open method, so a subclass override applies to every item view.
            this@RecyclerScreenFragment.fixOutOfBoundsViewMarginFor(itemView)
        }

        /**
         * This empty default lets holders without item content skip overriding bind.
         */
        override fun bind(position: Int, item: T) {}
    }

    open inner class EmptyRecyclerHolder(view: View) : ItemRecyclerHolder(view), EmptyStateView {
        /**
         * The !! makes holder creation throw at once if the inflated view has no tvEmpty.
         */
        val emptyText: TextView = view.findViewById<TextView>(R.id.tvEmpty)!!

        override fun getTextView(): TextView = emptyText

        /**
         * The position is not passed on; the helper receives only the holder.
         */
        final override fun onPositionChanged(position: Int) {
            EmptyStateView.EmptyStateHelper.updateMessage(this)
        }

        override fun clearText() {
            emptyText.text = null
        }

        /**
         * Clearing the text on detach keeps a reused holder from showing a stale message until
         * onPositionChanged updates it.
         */
        override fun onDetached() {
            clearText()
        }

        /**
         * An empty row has no item to bind, and making this final prevents subclasses from adding
         * binding here.
         */
        final override fun bind(position: Int, item: T) {}
    }

    /**
     * Delegates to the open createEmptyItemHolder so subclasses can supply their own holder. The
     * default ignores viewType.
     */
    override fun createEmptyViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = createEmptyItemHolder(viewType, itemView)

    open fun createEmptyItemHolder(viewType: Int, view: View): ItemRecyclerHolder = EmptyRecyclerHolder(view)

    /**
     * Falls back to the class's simple name when screenName is null.
     */
    override val screenName2: String get() = screenName ?: javaClass.simpleName

    val screenWidth: Int get() = screenWidthOf(activity)

    /**
     * By default every position gets 44 dp of spacing, converted to px.
     */
    open fun getItemSpacingPx(position: Int): Int = dpToPx(44)
    open val columns: Int
        get() = 1

    open val dividerSize: Int
        @Dimension get() = 0

    open fun isItemFullHeight(position: Int) = false
    open fun isItemDraggable(position: Int) = false

    /**
     * A list with a refresh button uses the layout that contains one; refreshButton looks up that
     * button.
     */
    override fun getLayoutId() = if (hasRefreshButton) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    /** A header row comes before the items when true, a footer row after them. */
    open fun hasFooter(): Boolean = false
    open fun hasHeader(): Boolean = false
    open fun hasLoadMore() = false
    open fun isPaginated() = false
    open fun showsEmptyView() = true

    /**
     * Layout is requested only once the list has been laid out and no load is running.
     */
    fun requestLayoutIfLaidOut() {
        // isLoading is checked first, so after onDestroyView sets loading to true this never
        // touches recyclerView or the cleared cache.
        if (!isLoading && recyclerView.isLaidOut)
            recyclerView.requestLayout()
    }

    /** The number of rows before the items: one for a [hasHeader] list. */
    open val itemOffset get() = if (hasHeader()) 1 else 0
    /**
     * With a header, item 0 is adapter row 1. footerCount is likewise either 0 or 1.
     */
    override val headerCount: Int get() = itemOffset
    override val footerCount: Int get() = if (hasFooter()) 1 else 0
    override val swipeRefreshLayout: SwipeRefreshLayout? get() = findViewCached(R.id.srl) as SwipeRefreshLayout?

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * The first lookup that finds a view stores it under its id. A missing view is not cached, so
     * the lookup tries again next time.
     */
    open fun findViewCached(id: Int): View? {
        // Cached views keep their references until clearCache, which onDestroyView calls last.
        return viewCache[id] ?: view?.findViewById<View>(id)?.let {
            viewCache[id] = it
            it
        }
    }

    /**
     * After clearing, views of a new layout are looked up afresh.
     */
    override fun clearCache() {
        viewCache.clear()
    }

    /**
     * The cast fails if the layout's rv view is not a FixedRecyclerView.
     */
    override val recyclerView: RecyclerView get() = findViewCached(R.id.rv) as FixedRecyclerView
    /**
     * The drawer is offered only outside search mode and page loading, and only when the host is a
     * DrawerActivity.
     */
    open fun isDrawerAvailable(): Boolean = !isSearchMode() && !isPageLoading && activity is DrawerActivity
    /**
     * These getters supply the Recycler contract with the fragment's own activity, the fragment
     * itself and its inflater. hostActivity is null while the fragment is detached.
     */
    override val hostActivity: Activity?
        get() = activity
    override val fragment: Fragment
        get() = this
    override val toolbarActivity: ToolbarActivity?
        get() = toolbarActivity(this)
    override val inflater: LayoutInflater
        get() = layoutInflater
    open fun isSearchMode() = false
    open val smoothScrollingItem get() = false

    /** Whether a page of items is being loaded; the drawer waits for it. */
    open val isPageLoading: Boolean get() = isLoading

    /**
     * The default message resource for the empty state; subclasses override it to show their own
     * text.
     */
    override val emptyTextResId: Int
        @StringRes get() = R.string.no_results
}
