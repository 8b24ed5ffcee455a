/*
 * Drives a RecyclerView list screen through default methods, so a fragment or activity only
 * supplies its views, its mutable state and its view holders. onCreateView builds the layout
 * manager from spanCount and isStaggered and wires the swipe layout and refresh button. onResume
 * then fills items from the cache or a pending reload, and refreshItems runs setLoading(true),
 * prepareRefresh and fetchItems until onRefreshFinished ends the spinner. Every edit of items goes
 * through helpers that turn item positions into adapter positions, shifted by headerCount and an
 * optional loading row, before notifying the adapter. Images load through Picasso tagged with the
 * RecyclerView's hash code, so onDestroyView can cancel them together.
 */
package com.dorderio.core.base.recycler

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.util.Logger2
import app.recycler.GridSpacingDecoration
import app.recycler.RecycledViewListener
import app.recycler.DefaultRecyclerAdapter
import app.recycler.RecyclerSmoothScroller
import app.recycler.ScrollPauseListener
import app.recycler.SpanSizeProvider
import app.resource.AttrIds
import app.resource.ColorIds
import app.resource.DimenIds
import app.resources.ViewIds as IdRes
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.blockUiBriefly
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.getPicasso
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.intoWithProgress
import com.dorderio.core.util.loadFileHighPriority
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.loadPathWithPriority
import com.dorderio.core.util.loadResourceHighPriority
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.view.Button
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.min

/**
 * Implementers hold the shared state the defaults read and write: items, isLoadingCache,
 * isReloadPending, scrollPosition, scrollListener, the smooth scroller and the span lookup. The
 * interface is itself the refresh listener that onCreateView registers on the swipe layout.
 */
interface Recycler<T> : SwipeRefreshLayout.OnRefreshListener {

    /**
     * When null, every fragment check below passes. Notifications are then blocked only while the
     * RecyclerView computes a layout, and loadItems never defers to onResume.
     */
    val fragment: Fragment?

    /** The activity showing the list (a Fragment host cannot name it activity: Fragment.getActivity is final). */
    val hostActivity: Activity?

    val toolbarActivity: ToolbarActivity?

    val inflater: LayoutInflater

    /**
     * Its hashCode is the default Picasso tag for every image request, and onDestroyView cancels
     * that tag.
     */
    val recyclerView: RecyclerView

    /**
     * Its isRefreshing is the default loading flag. Without it isLoading stays false, and
     * setLoading only toggles the refresh button and calls onLoadingChanged.
     */
    val swipeRefreshLayout: SwipeRefreshLayout?

    val refreshButton: Button?

    val items: ArrayList<T>

    /**
     * reloadItems hands this to setItems. A null here makes setItems start a background read of
     * this same property, which only ends the loading state if it is still null.
     */
    val cache: List<T>? get() = null

    /**
     * Key under which prefsStore keeps the cache timestamp and looks up the cache lifetime.
     */
    val dataKey: String get() = screenName2

    /** The name of the list, the key of its cache (a host fragment's screenName is another thing). */
    val screenName2: String

    @get:StringRes
    val emptyTextResId: Int get() = R.string.no_results

    /** The text of the empty row when [emptyTextResId] is 0. */
    val emptyTitle: String? get() = null

    @get:LayoutRes
    val emptyLayoutId: Int get() = R.layout.item_empty

    /** The view type of the empty row shown while [isEmptyViewEnabled]; any type of -4 or below is an empty row. */
    val emptyViewType: Int get() = EMPTY_VIEW

    /**
     * Below 2, setupRecycler picks a linear manager; 2 or more picks a staggered or plain grid by
     * isStaggered. addOrRemove also looks this many items ahead for full-span rows.
     */
    val spanCount: Int get() = 1

    @get:Dimension
    val spacing: Int get() = 0

    val pageSize: Int get() = 0

    val itemCount: Int get() = items.size

    val minItemWidth: Int get() = 0

    /**
     * Shifts item positions to adapter positions: with 2 headers and a loading row, item 0 sits at
     * adapter position 3.
     */
    val headerCount: Int get() = 0

    /**
     * insertItems counts footers as existing rows when it decides between a range insert and a
     * full refresh.
     */
    val footerCount: Int get() = 0

    /**
     * setLoading compares this before and after the spinner changes. An implementation that ties
     * it to isLoading therefore gets a full adapter refresh when the row appears or goes.
     */
    val hasLoadingItem: Boolean get() = false

    val hasRefreshButton: Boolean get() = false

    val isLoading: Boolean get() = swipeRefreshLayout?.isRefreshing == true

    /**
     * Both the spinner and any cache load must have ended, which keeps isConfirmedEmpty false
     * while items may still arrive.
     */
    val isLoaded: Boolean get() = !isLoading && !isLoadingCache

    val isStaggered: Boolean get() = false

    val isScrollable: Boolean get() = true

    /** Whether pulling the list down refreshes it. */
    val isSwipeRefreshEnabled: Boolean get() = true

    /** Whether more items are paged in at the end of the list. */
    val isLoadMoreEnabled: Boolean get() = false

    val isHeaderFixed: Boolean get() = false

    /**
     * onCreateView adds a RecycledViewListener only when this is true.
     */
    val isRecycledViewListenerEnabled: Boolean get() = false

    /**
     * When false, attachScrollListener returns at once and no elevation listener is made.
     */
    val elevatesOnScroll: Boolean get() = false

    /**
     * When true and onResume must load the cache, the load waits until the list is laid out, with
     * isLoadingCache set meanwhile.
     */
    val loadsCacheAfterLayout: Boolean get() = false

    /**
     * When true, reloadItems passes null, so setItems reads cache on a background thread.
     */
    val loadsCacheAsync: Boolean get() = false

    /**
     * Read only when onResume finds items and no forced cache reload; the list is then just
     * redrawn with refreshAdapter.
     */
    val refreshesOnResume: Boolean get() = false

    /**
     * Makes onResume load the cache even when items already exist.
     */
    val reloadsCacheOnResume: Boolean get() = false

    /**
     * Set before a deferred or background cache load. It is cleared by setItems with a list, or by
     * the background path when the cache is null.
     */
    var isLoadingCache: Boolean

    /**
     * Set by loadItems when the fragment is inactive. The next onResume then calls loadItems
     * instead of its normal path and clears it.
     */
    var isReloadPending: Boolean

    /**
     * -1 means nothing to restore. onPause stores currentPosition here, onCreateView may restore
     * it from the bundle, and setItems scrolls to it once and resets it to -1.
     */
    var scrollPosition: Int

    /**
     * Built lazily by attachScrollListener and kept across detaching unless
     * detachScrollListener(true) drops it.
     */
    var scrollListener: RecyclerView.OnScrollListener?

    val pauseOnScrollListener: ScrollPauseListener<*>

    val smoothScroller: RecyclerView.SmoothScroller?

    fun setSmoothScroller(scroller: RecyclerSmoothScroller)

    /**
     * Non-null only after setupRecycler chose a plain grid; getSpanIndex then falls back to 0 for
     * linear and staggered lists.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup?

    fun setSpanSizeLookup(lookup: SpanSizeProvider?)

    /**
     * Used by onCreateView when the view has no adapter yet, and by recreateLayoutManager(true).
     */
    fun createAdapter(): RecyclerView.Adapter<*> = DefaultRecyclerAdapter(this)

    fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T>

    fun createEmptyViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T>

    @LayoutRes
    fun getLayoutRes(viewType: Int): Int

    fun getItemViewType(position: Int): Int = 0

    /** The view type of header row [position] (an adapter position before the items). */
    fun getHeaderViewType(position: Int): Int = HEADER_VIEW

    fun getSpanSize(position: Int): Int = 1

    /**
     * Takes an item position: with 1 header and no loading row, item 4 is looked up at adapter
     * position 5.
     */
    fun getSpanIndex(position: Int): Int = spanSizeLookup?.getSpanIndex(toAdapterPosition(position), spanCount) ?: 0

    fun getSectionTitle(position: Int): String? = null

    /**
     * Works on adapter positions, as isFooter does.
     */
    fun isHeader(position: Int): Boolean = position < headerCount

    /**
     * Example: 1 header, 5 items and a loading row make adapter positions 7 and up footers.
     */
    fun isFooter(position: Int): Boolean = position >= headerCount + items.size + if (hasLoadingItem) 1 else 0

    fun isFullSpanItem(item: T): Boolean = false

    /**
     * Takes an item position; positions outside items, negative ones included, count as not
     * full-span.
     */
    fun isFullSpanAt(position: Int): Boolean = items.getOrNull(position)?.let { isFullSpanItem(it) } ?: false

    fun isEmptyViewEnabled(): Boolean = true

    /** Whether the list shows what it has cached without a connection. */
    fun isOfflineMode(): Boolean

    /** Whether the item at [position] is shown selected. */
    fun isItemSelectable(position: Int): Boolean = false

    /** Called for a selected item view that is not a card, while the selection is drawn over it. */
    fun onSelectedViewDrawn(view: View) {}

    /** Whether the item at [position] starts a section: a bar with its [getSectionTitle] is drawn above it. */
    fun isPinned(position: Int): Boolean = false

    /** The height of the section bar above the pinned item at [position]. */
    fun getItemPadding(position: Int): Int = ThemeUtils.dpToPxInt(48)

    /** Whether items can be dragged; while they can, images keep loading during scrolls. */
    fun canDragItems(): Boolean = false

    fun onHeaderCreated(view: View) {}

    fun onItemClick(position: Int, view: View) {}

    fun onItemLongClick(position: Int, view: View) {}

    /** Runs each time the row of the item at [position] is bound, with its view. */
    fun onBindHolderView(position: Int, v: View) {}

    /**
     * Delegates to the View extension near the end of the interface, which reads the current
     * layout manager.
     */
    fun fixOutOfBoundsViewMarginFor(view: View) = view.fixOutOfBoundsViewMargin()

    fun isEmpty(): Boolean = items.isEmpty()

    /** Whether the host is still usable: the fragment is attached, or the activity is not finishing. */
    fun isAttached(): Boolean = fragment?.let { FragmentUtils.isAttached(it) } ?: hostActivity?.let { !it.isFinishing } ?: false

    /**
     * Negative or past-the-end positions append the item, as addOrRemove decides.
     */
    fun add(position: Int, item: T) {
        addOrRemove(position, item)
    }

    /**
     * A null item makes addOrRemove remove. An out-of-range position returns null without
     * notifying.
     */
    fun remove(position: Int): T? = addOrRemove(position, null)

    /** Fetches the items; a list without a source of its own only ends the refresh. */
    fun fetchItems() = onRefreshFinished()

    /**
     * Hook run by refreshItems after the spinner starts and before fetchItems.
     */
    fun prepareRefresh() {}

    /**
     * Called by loadItems when the cache is outdated.
     */
    fun refreshFromNetwork() = refreshItems()

    // Images

    fun <C> loadImage(
        path: String?, target: ImageView, progress: View?, tag: Any?, data: C,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(Boolean) -> Unit)?
    ) {
        // A host fragment that FragmentUtils does not report active gets no request at all;
        // activity hosts always load.
        if (fragment.let { it != null && !FragmentUtils.isActive(it) }) return
        // A null or blank path is replaced by a fixed non-empty string, so a request is always
        // built and the callback still gets its result.
        val url = if (path?.trim()?.isNotEmpty() == true) path else "INVALID"
        // Only ScreenFragment hosts can count as background pages; any other host loads with high
        // priority.
        val screen = fragment as? ScreenFragment
        // Pages that are not currently shown in their pager load with lower priority
        val inBackgroundPage = screen != null && (screen.pager != null && !screen.isUserVisible ||
            screen.parentScreen.let { it != null && it.pager != null && !it.isUserVisible })
        val request = loadPathWithPriority(url, if (inBackgroundPage) Picasso.Priority.NORMAL else Picasso.Priority.HIGH)
            .tag(tag ?: recyclerView.hashCode())
        // resize runs with this Recycler as receiver and may change the request before it is
        // started.
        resize?.invoke(this, request)
        // A progress view takes precedence, and the callback is then passed along with it. Plain
        // into is used only when neither is given.
        if (progress != null) {
            request.intoWithProgress(target, progress, data, callback ?: {})
        } else if (callback != null) {
            request.intoWithCallback(target, data, callback)
        } else {
            request.into(target)
        }
    }

    /**
     * Same as the full overload, with no progress view.
     */
    fun <C> loadImage(
        path: String?, target: ImageView, tag: Any?, data: C,
        resize: Recycler<T>.(RequestCreator) -> Unit,
        callback: (C.(Boolean) -> Unit)? = null
    ) {
        loadImage(path, target, null, tag, data, resize, callback)
    }

    /**
     * Passes this Recycler as data, so the callback runs with the Recycler as its receiver.
     */
    fun loadImage(
        path: String?, target: ImageView, tag: Any?,
        resize: Recycler<T>.(RequestCreator) -> Unit,
        callback: (Recycler<T>.(Boolean) -> Unit)? = null
    ) {
        loadImage(path, target, tag, this, resize, callback)
    }

    /**
     * No tag and no callback: the request is tagged with the RecyclerView's hash code and loaded
     * with plain into.
     */
    fun loadImage(path: String?, target: ImageView, resize: Recycler<T>.(RequestCreator) -> Unit) {
        loadImage(path, target, null, resize, null)
    }

    /**
     * Resource images always load with high priority and, unlike the path overload, take no
     * progress view.
     */
    fun <C> loadImage(
        resId: Int, target: ImageView, tag: Any?, data: C,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(Boolean) -> Unit)?
    ) {
        if (fragment.let { it != null && !FragmentUtils.isActive(it) }) return
        val request = loadResourceHighPriority(resId).tag(tag ?: recyclerView.hashCode())
        resize?.invoke(this, request)
        if (callback != null) {
            request.intoWithCallback(target, data, callback)
        } else {
            request.into(target)
        }
    }

    /**
     * Same flow as the resource overload, loading from a local file.
     */
    fun <C> loadImage(
        file: File, target: ImageView, tag: Any?, data: C,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(Boolean) -> Unit)?
    ) {
        if (fragment.let { it != null && !FragmentUtils.isActive(it) }) return
        val request = loadFileHighPriority(file).tag(tag ?: recyclerView.hashCode())
        resize?.invoke(this, request)
        if (callback != null) {
            request.intoWithCallback(target, data, callback)
        } else {
            request.into(target)
        }
    }

    /**
     * The path and time are joined into one colon-separated string and loaded through loadPath
     * rather than loadPathWithPriority.
     */
    fun <C> loadVideoFrame(
        path: String?, target: ImageView, time: Long, tag: Any?, data: C,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(Boolean) -> Unit)?
    ) {
        if (fragment.let { it != null && !FragmentUtils.isActive(it) }) return
        val request = loadPath("video:$path:$time").tag(tag ?: recyclerView.hashCode())
        resize?.invoke(this, request)
        if (callback != null) {
            request.intoWithCallback(target, data, callback)
        } else {
            request.into(target)
        }
    }

    /**
     * Loads the fixed broken-image drawable through the resource overload, so the same tag and
     * callback rules apply.
     */
    fun <C> loadBrokenImage(
        target: ImageView, tag: Any?, data: C,
        resize: Recycler<T>.(RequestCreator) -> Unit,
        callback: (C.(Boolean) -> Unit)?
    ) {
        loadImage(R.drawable.ic_broken_image_gray_24dp, target, tag, data, resize, callback)
    }

    fun loadBrokenImage(
        target: ImageView, tag: Any?,
        resize: Recycler<T>.(RequestCreator) -> Unit,
        callback: (Recycler<T>.(Boolean) -> Unit)?
    ) {
        loadBrokenImage(target, tag, this, resize, callback)
    }

    fun loadBrokenImage(target: ImageView, resize: Recycler<T>.(RequestCreator) -> Unit) {
        loadBrokenImage(target, null, resize, null)
    }

    /**
     * Cancels the request of one view; onDestroyView cancels by tag instead.
     */
    fun cancelImageRequest(target: ImageView) {
        getPicasso().cancelRequest(target)
    }

    // Adapter and layout manager

    var adapter: RecyclerView.Adapter<*>?
        get() = if (fragment.let { it == null || FragmentUtils.isViewAvailable(it) }) recyclerView.adapter else null
        set(value) {
            // While a fragment's view is unavailable, the write is dropped and the getter returns
            // null. The notify helpers' adapter?. calls then do nothing.
            if (fragment.let { it == null || FragmentUtils.isViewAvailable(it) }) recyclerView.adapter = value
        }

    /**
     * Same guard as adapter; with a null manager, every visible-position getter returns -1.
     */
    var layoutManager: RecyclerView.LayoutManager?
        get() = if (fragment.let { it == null || FragmentUtils.isViewAvailable(it) }) recyclerView.layoutManager else null
        set(value) {
            if (fragment.let { it == null || FragmentUtils.isViewAvailable(it) }) recyclerView.layoutManager = value
        }

    /** Sets the layout manager (and span lookup) up for [spanCount] and [isStaggered]. */
    fun setupRecycler() {
        // A new smooth scroller is made each time the manager is rebuilt.
        setSmoothScroller(RecyclerSmoothScroller(this))
        val manager: RecyclerView.LayoutManager
        // spanCount 1 gives a linear list, spanCount 3 with isStaggered a staggered grid, and
        // spanCount 3 otherwise a grid with a SpanSizeProvider.
        if (spanCount < 2) {
            setSpanSizeLookup(null)
            manager = CoordinatedLinearLayoutManager(this)
        } else if (isStaggered) {
            setSpanSizeLookup(null)
            manager = CoordinatedStaggeredGridLayoutManager(this)
        } else {
            val gridManager = CoordinatedGridLayoutManager(this)
            manager = gridManager
            setSpanSizeLookup(SpanSizeProvider(this))
            // The lookup is read back with !!, so spanSizeLookup must return what
            // setSpanSizeLookup stored. It is set before the grid manager receives it.
            spanSizeLookup!!.isSpanIndexCacheEnabled = true
            gridManager.spanSizeLookup = spanSizeLookup
        }
        // Goes through the guarded setter, so nothing changes if the fragment's view is gone.
        layoutManager = manager
    }

    fun recreateLayoutManager(resetAdapter: Boolean) {
        // The visible position must be read before setupRecycler replaces the manager, since
        // the position getters query the current manager.
        var position = -1
        try {
            position = firstCompletelyVisiblePosition
            // Falls back when no row is wholly visible, such as a row taller than the list.
            if (position < 0) position = firstVisiblePosition
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
        try {
            setupRecycler()
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
        // onConfigurationChanged passes true, so a new adapter replaces the old one after a
        // configuration change.
        if (resetAdapter) adapter = createAdapter()
        refreshAdapter()
        // Position 0 is already the top, and -1 means no position could be read, so neither of
        // them scrolls.
        if (position > 0) {
            scrollToPosition(position, ThemeUtils.getDimensionPixels(DimenIds.recreate_layout_manager_scroll_offset))
        }
    }

    /**
     * Blocked when the host fragment is inactive, while the RecyclerView is computing a layout, or
     * when reading that state throws. Activity hosts are blocked only by layout.
     */
    val isUpdateBlocked: Boolean
        get() {
            if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
                val computingLayout = try {
                    recyclerView.isComputingLayout
                } catch (t: Throwable) {
                    Logger2.log(t, 3)
                    true
                }
                if (!computingLayout) return false
            }
            return true
        }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter() {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyDataSetChanged()
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    /**
     * Converts the item position through toAdapterPosition before notifying. The other item
     * helpers do the same, except notifyItemRangeChanged.
     */
    fun notifyItemInserted(position: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemInserted(toAdapterPosition(position))
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    fun notifyItemRangeInserted(position: Int, count: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemRangeInserted(toAdapterPosition(position), count)
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    fun notifyItemRemoved(position: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemRemoved(toAdapterPosition(position))
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    fun notifyItemChanged(position: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemChanged(toAdapterPosition(position))
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    /**
     * Looks the item up by equality, so the first equal item is redrawn.
     */
    fun notifyItemChanged(item: T) {
        notifyItemChanged(items.indexOf(item))
    }

    fun notifyItemMoved(fromPosition: Int, toPosition: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition))
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    /**
     * Passes positionStart to the adapter unchanged, so callers give adapter positions here.
     */
    fun notifyItemRangeChanged(positionStart: Int, count: Int) {
        if (!isUpdateBlocked) {
            try {
                adapter?.notifyItemRangeChanged(positionStart, count)
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }

    /**
     * Example: 2 headers and a loading row put item 3 at adapter position 6, and toItemPosition
     * maps 6 back to 3.
     */
    fun toAdapterPosition(position: Int): Int = headerCount + position + if (hasLoadingItem) 1 else 0

    fun toItemPosition(position: Int): Int = position - headerCount - if (hasLoadingItem) 1 else 0

    // Lifecycle

    fun onCreateView(savedInstanceState: Bundle?) {
        // Kept hidden until setLoading or onResume decides it is needed; a click starts the same
        // refresh as a pull.
        refreshButton?.visibility = View.GONE
        refreshButton?.setOnClickListener { onRefresh() }
        swipeRefreshLayout?.let { layout ->
            layout.isEnabled = isSwipeRefreshEnabled
            layout.setOnRefreshListener(this)
            // Places the spinner at the offset ToolbarActivity provides.
            layout.setProgressViewOffset(false, 0, ToolbarActivity.progressOffset)
            layout.setProgressBackgroundColorSchemeColor(ThemeUtils.backgroundColor(layout))
            val context = layout.context
            // Read once to compare with the primary colour; the scheme below reads the same value
            // again when no swap happens.
            val firstColor = ThemeUtils.getThemeColor(context, AttrIds.refresh1, ThemeUtils.getColor(ColorIds.refresh1, layout))
            // Swap the first colour when it would blend into the primary colour
            val replacementColor =
                if (firstColor == ThemeUtils.getPrimaryColor(layout.context)) ThemeUtils.getAccentColor(layout.context) else null
            layout.setColorSchemeColors(
                replacementColor
                    ?: ThemeUtils.getThemeColor(layout.context, AttrIds.refresh1, ThemeUtils.getColor(ColorIds.refresh1, layout)),
                ThemeUtils.getThemeColor(layout.context, AttrIds.refresh2, ThemeUtils.getColor(ColorIds.refresh2, layout)),
                ThemeUtils.getThemeColor(layout.context, AttrIds.refresh3, ThemeUtils.getColor(ColorIds.refresh3, layout)),
                ThemeUtils.getThemeColor(layout.context, AttrIds.refresh4, ThemeUtils.getColor(ColorIds.refresh4, layout))
            )
        }
        // Runs before the adapter and decorations are set, so the manager and span lookup are in
        // place first.
        setupRecycler()
        val view = recyclerView
        // RecyclerView's own state saving is off. The scroll position is saved under
        // "scroll_position" in saveScrollPosition instead.
        view.isSaveEnabled = false
        view.itemAnimator = DefaultItemAnimator()
        view.addOnScrollListener(pauseOnScrollListener)
        if (isRecycledViewListenerEnabled) {
            recyclerView.addRecyclerListener(RecycledViewListener(this))
        }
        // An adapter already on the view is kept.
        if (view.adapter == null) {
            view.adapter = createAdapter()
        }
        view.addItemDecoration(GridSpacingDecoration(this))
        view.setHasFixedSize(true)
        notifyItemRangeChanged(0, 20)
        // Example: before the first layout, both visible positions are -1, so currentPosition is
        // ceil(-1.0) = -1, and a loading row lowers it to -2. Any negative value means no scroll
        // below.
        if (scrollPosition < 0) {
            scrollPosition = currentPosition - if (hasLoadingItem) 1 else 0
        }
        scrollPosition = savedInstanceState?.getInt("scroll_position", scrollPosition) ?: scrollPosition
        // With no items yet, the saved position waits for setItems, which scrolls to it once the
        // list is filled.
        if (scrollPosition > -1 && !isEmpty()) {
            scrollToPosition(scrollPosition, ThemeUtils.dpToPxInt(16))
        }
    }

    /**
     * Returns the failure instead of throwing, so the caller decides what to do with it.
     */
    fun saveScrollPosition(outState: Bundle): Throwable? {
        return try {
            outState.putInt("scroll_position", scrollPosition)
            null
        } catch (t: Throwable) {
            Logger2.log(t, 6)
            t
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            // Waits for the next global layout, then rebuilds the manager with a new adapter and
            // scrolls back to the visible position.
            recyclerView.onGlobalLayout(fragment) { recreateLayoutManager(true) }
        }
    }

    fun onResume() {
        // Shared by the immediate and the after-layout cache load.
        fun loadCache(view: RecyclerView) {
            reloadItems()
            // Shown only for a list with hasRefreshButton that is still empty and not loading.
            refreshButton?.visibility = if (hasRefreshButton && isEmpty() && !isLoading) View.VISIBLE else View.GONE
            // Staggered grids that loaded the cache right away get one more delayed refresh after
            // they are laid out.
            if (!loadsCacheAfterLayout && spanCount > 1 && isStaggered) {
                view.onLaidOut(fragment) { runDelayed(100L) { refreshAdapter() } }
            }
            // Same notice that onRefreshFinished sends.
            Config.prefsStore?.onRecyclerAttached(this)
        }

        try {
            // A pending reload replaces the normal path, and the scroll listener is not attached
            // on this resume.
            if (isReloadPending) {
                loadItems()
            } else {
                attachScrollListener()
                // Example: 10 cached items and no forced reload are only redrawn, and only if
                // refreshesOnResume. An empty list loads the cache after layout or at once, by
                // loadsCacheAfterLayout.
                if (!isEmpty() && !reloadsCacheOnResume) {
                    if (refreshesOnResume) refreshAdapter()
                } else if (loadsCacheAfterLayout) {
                    isLoadingCache = true
                    onLaidOut { loadCache(this) }
                } else {
                    loadCache(recyclerView)
                }
            }
            // Cleared after either branch; an exception above skips this and leaves the reload
            // pending.
            isReloadPending = false
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
    }

    fun onPause() {
        // Ends the spinner and any loading row before the screen leaves.
        setLoading(false)
        // Stores an adapter position from the current manager, which onCreateView and setItems
        // later scroll back to.
        scrollPosition = currentPosition
        swipeRefreshLayout?.let { view ->
            view.destroyDrawingCache()
            view.clearAnimation()
        }
    }

    fun onDestroyView() {
        try {
            // These go through the guarded setters, so they are skipped when the fragment's view
            // is already gone.
            adapter = null
            layoutManager = null
            refreshButton?.setOnClickListener(null)
            swipeRefreshLayout?.setOnRefreshListener(null)
            // Cancels every image request that used the default tag; requests with their own tag
            // are left running.
            getPicasso().cancelTag(recyclerView.hashCode())
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
    }

    /**
     * Runs block on the RecyclerView once it is laid out, and only while the host fragment, if
     * any, is active.
     */
    fun onLaidOut(block: RecyclerView.() -> Unit) {
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            recyclerView.onLaidOut(fragment, block)
        }
    }

    // Loading and refreshing

    override fun onRefresh() = refreshItems()

    /** Shows the loading state and fetches the items again. */
    fun refreshItems() {
        // The spinner starts first, then the hook runs, then the fetch, whose default ends the
        // spinner through onRefreshFinished.
        setLoading(true)
        getCacheTimestamp(dataKey)
        prepareRefresh()
        fetchItems()
    }

    fun setLoading(loading: Boolean) {
        // Locks on the Recycler itself, while setItems locks on the items list.
        synchronized(this) {
            if (swipeRefreshLayout != null) {
                // hasLoadingItem is read before and after the spinner state changes. A loading row
                // appearing or disappearing, or loading an empty list, triggers a full refresh
                // posted to the view's queue.
                val hadLoadingItem = hasLoadingItem
                swipeRefreshLayout!!.isRefreshing = loading
                if (loading) blockUiBriefly()
                // Example: an empty list that starts loading gets a full refresh even if
                // hasLoadingItem did not change.
                if (hadLoadingItem != hasLoadingItem || loading && isEmpty()) {
                    recyclerView.post { refreshAdapter() }
                }
            }
            // Set outside the swipe-layout check, so it also works for lists without one.
            refreshButton?.visibility = if (!loading && hasRefreshButton && isEmpty()) View.VISIBLE else View.GONE
        }
        // Called outside the lock, after the spinner and button are updated.
        onLoadingChanged(loading)
    }

    /** Told each time loading starts or ends, after the spinner has changed; screens may show more. */
    fun onLoadingChanged(loading: Boolean) {}

    /**
     * Never idle while isLoading is true. Otherwise it is idle unless the swipe layout is still
     * refreshing while enabled.
     */
    val isIdle: Boolean
        get() {
            if (!isLoading) {
                if (swipeRefreshLayout?.isRefreshing != true) return true
                if (swipeRefreshLayout?.isEnabled == false) return true
            }
            return false
        }

    /**
     * An outdated cache goes to the network. A fresh cache is applied at once when the host is
     * active, and an inactive fragment defers the load to the next onResume.
     */
    fun loadItems() {
        if (needsRefresh) {
            refreshFromNetwork()
        } else if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            reloadItems()
            onRefreshFinished()
        } else {
            isReloadPending = true
        }
    }

    /**
     * For an inactive fragment, the timestamp is set to zero, so the next loadItems finds the
     * cache outdated and goes to the network.
     */
    fun reload() {
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            loadItems()
        } else {
            setCacheTimestamp(time = 0L)
        }
    }

    /**
     * Skipped while a host fragment is inactive, so the spinner is left as it is.
     */
    fun onRefreshFinished() {
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            setLoading(false)
            // prefsStore is told the list is ready both here and after a cache load in onResume.
            Config.prefsStore?.onRecyclerAttached(this)
        }
    }

    fun reloadItems() {
        // With loadsCacheAsync or a null cache, setItems takes its background path.
        setItems(if (loadsCacheAsync) null else cache)
    }

    fun setItems(items: Collection<T>?) {
        if (items != null) {
            // Holding the list's lock keeps clear and addAll together, so other code locking on
            // items never sees a half-filled list.
            synchronized(this.items) {
                isLoadingCache = false
                this.items.clear()
                this.items.addAll(items)
                refreshAdapter()
                // A restored position is applied once, after the items exist, then cleared.
                if (scrollPosition > -1 && fragment.let { it == null || FragmentUtils.isActive(it) }) {
                    scrollToPosition(scrollPosition, ThemeUtils.dpToPxInt(16))
                    scrollPosition = -1
                }
            }
        } else {
            isLoadingCache = true
            // Starts the spinner, which stays until the background read ends in onRefreshFinished.
            setLoading(true)
            // Read the cache off the main thread, then apply it on the UI thread
            doAsyncDefault {
                // The cache is read off the main thread, and the result is applied through the
                // weak reference. If the cache is null, nothing is applied, but the loading state
                // still ends.
                val cache = weakRef.get()?.cache
                uiThread {
                    if (cache != null) {
                        // The list is non-null here, so this takes the synchronous branch.
                        it.setItems(cache)
                    } else {
                        it.isLoadingCache = false
                        it.refreshAdapter()
                    }
                    // Runs whether or not a cache was found, ending the spinner.
                    it.onRefreshFinished()
                }
            }
        }
    }

    /**
     * True only when there are no items and neither the spinner nor a cache load is running.
     */
    val isConfirmedEmpty: Boolean
        get() = isEmpty() && isLoaded

    // Cache

    fun getCacheTimestamp(dataKey: String): Long = Config.prefsStore?.getLongValue(dataKey) ?: 0L

    /**
     * Defaults to now and this list's key; reload passes 0 so the next load refreshes.
     */
    fun setCacheTimestamp(dataKey: String = this.dataKey, time: Long = System.currentTimeMillis()) {
        Config.prefsStore?.putLong(time, dataKey)
    }

    /**
     * Example: stored at 1,000,000 ms with a 3,600,000 ms lifetime, the cache counts as outdated
     * once now passes 4,600,000. A missing timestamp reads as 0.
     */
    fun isCacheOutdated(dataKey: String): Boolean {
        val now = System.currentTimeMillis()
        val timestamp = getCacheTimestamp(dataKey)
        // The lifetime comes from prefsStore per key; DEFAULT_CACHE_LIFETIME is used only when
        // prefsStore gives nothing.
        val lifetime = Config.prefsStore?.getLongDefault(dataKey) ?: DEFAULT_CACHE_LIFETIME
        return now > timestamp + lifetime
    }

    val isCacheOutdated: Boolean
        get() = isCacheOutdated(dataKey)

    /**
     * loadItems uses this to choose between the network and the cache.
     */
    val needsRefresh: Boolean
        get() = isCacheOutdated(dataKey)

    // Data management

    fun addAll(items: Collection<T>?) {
        // Appends at the end through insertItems.
        if (items != null) insertItems(this.items.size, items)
    }

    /** The items of a first page or a refresh: they replace the list. */
    fun addItems(items: Collection<T>?) = setItems(items)

    /** Sets the items again from [cache] and redraws them. */
    fun refreshList() = reloadItems()

    /** Drops a filter or a stale list: the items are set again from [cache], as [refreshList] does. */
    fun clearItems() = reloadItems()

    fun insertItems(position: Int, items: Collection<T>) {
        // Inserting nothing sends no notification.
        if (items.isEmpty()) return
        val sizeBefore = this.items.size
        this.items.addAll(position, items)
        // A range insert is used only when the list already had rows (items, headers or footers)
        // and none of the new items is full-span; otherwise the whole adapter refreshes. Example:
        // 3 items added to an empty list without headers get a full refresh.
        if ((sizeBefore != 0 || headerCount != 0 || footerCount != 0) && items.none { isFullSpanItem(it) }) {
            notifyItemRangeInserted(position, items.size)
            refreshPreviousIfFullSpan(position)
            return
        }
        refreshAdapter()
    }

    /** Inserts [item] at [position], or removes the item at [position] when [item] is null. */
    fun addOrRemove(position: Int, item: T?): T? {
        var result = item
        var refreshPrevious = false
        val removing = item == null
        // Removing from a negative or past-the-end position does nothing and returns null.
        if (removing && (position < 0 || items.size <= position)) return null
        // Inserting at a negative position or beyond size appends; position == size is a normal
        // insert at that index.
        val index = if (!removing && (position < 0 || items.size < position)) items.size else position
        val wasEmpty = isEmpty()
        if (!removing) items.add(index, item!!)
        // Removing the only item, or inserting a full-span one, changes the layout. items.size is
        // read before the removal below, so 1 means the list will become empty.
        val affectsLayout = if (removing) items.size == 1 else isFullSpanItem(item!!)
        // For grids, a full-span item among the next spanCount items after index also forces a
        // full refresh. Example: spanCount 3, index 2 and 7 items checks items 3 to 5.
        val refreshAll = affectsLayout || spanCount > 1 && index < items.size - 1 &&
            (index + 1..min(items.size - 1, spanCount + index)).any { isFullSpanAt(it) }
        if (removing) {
            // Removing a full-span item from a grid, past position 0, rebinds the row before it.
            if (!refreshAll && spanCount > 1 && position > 0 && isFullSpanAt(index)) refreshPrevious = true
            result = items.removeAt(index)
        }
        if (refreshAll) {
            refreshAdapter()
        } else {
            if (removing) notifyItemRemoved(index) else notifyItemInserted(index)
            // After an insertion, or a removal that left the list's emptiness unchanged, the
            // previous row is rebound only if refreshPreviousIfFullSpan finds a full-span item.
            // Otherwise it is rebound directly.
            if (!refreshPrevious && (!removing || index <= -1 || isEmpty() == wasEmpty)) {
                refreshPreviousIfFullSpan(index)
            } else {
                notifyItemChanged(index - 1)
            }
        }
        // Only removals notify prefsStore.
        if (removing) Config.prefsStore?.onRemovedItem(this)
        return result
    }

    /**
     * Only for grids and positions past 0. If position lies after the first visible item and any
     * item from 0 (or below, when nothing is visible) up to position is full-span, the row before
     * position is rebound. Example: first visible item 4 and position 7 check items 0 to 7.
     */
    fun refreshPreviousIfFullSpan(position: Int) {
        try {
            if (spanCount > 1 && position > 0) {
                val firstVisible = toItemPosition(firstVisiblePosition)
                if (position > firstVisible && (min(firstVisible, 0)..position).any { isFullSpanAt(it) }) {
                    notifyItemChanged(position - 1)
                }
            }
        } catch (t: Throwable) {
            // Failures here are only logged, so the insert or remove that called this still
            // completes.
            Logger2.log(t, 3)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items, before any notification.
     */
    fun set(position: Int, item: T): T {
        val old = items.set(position, item)
        notifyItemChanged(position)
        return old
    }

    /**
     * An item not in the list gives -1, which addOrRemove rejects, returning null.
     */
    fun remove(item: T): T? = remove(items.indexOf(item))

    /**
     * Matches are collected first, then each is removed by equality with its own notification. The
     * !! holds because every match is still in the list when its turn comes.
     */
    fun removeAll(predicate: (T) -> Boolean): List<T> = items.filter(predicate).map { remove(it)!! }.toList()

    fun removeFirst(predicate: (T) -> Boolean): T? {
        // Removes by equality, so among equal duplicates the first one goes.
        val item = items.firstOrNull(predicate) ?: return null
        return remove(item)
    }

    /** Redraws [item]. */
    fun updateItem(item: T) = notifyItemChanged(item)

    /** Puts [item] in the place of the first item matching [predicate]; false when none matches. */
    fun updateItem(item: T, predicate: (T) -> Boolean): Boolean {
        // Returns false without touching the list when nothing matches.
        val old = items.firstOrNull(predicate) ?: return false
        set(items.indexOf(old), item)
        return true
    }

    /** Puts [item] in the place of the first item matching [predicate], or inserts it at [position] when none matches. */
    fun addOrReplace(item: T, position: Int, predicate: (T) -> Boolean) {
        // Falls back to add, where an out-of-range position appends.
        if (!updateItem(item, predicate)) add(position, item)
    }

    /**
     * Replaces the first match and moves it to position, an index into the list after the old item
     * is taken out. Example: [a, b, c] with b matched and position 2 gives [a, c, new].
     */
    fun replaceAndMove(item: T, position: Int, predicate: (T) -> Boolean): Boolean {
        val old = items.firstOrNull(predicate) ?: return false
        // With one item, position is ignored and the item is replaced in place.
        if (items.size == 1) {
            set(0, item)
        } else {
            val index = items.indexOf(old)
            if (index == position) {
                set(position, item)
            } else {
                items.removeAt(index)
                items.add(position, item)
                // Only a move is notified; no content change is reported to the adapter.
                notifyItemMoved(index, position)
            }
        }
        return true
    }

    // Scrolling

    val firstCompletelyVisiblePosition: Int
        get() = when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findFirstCompletelyVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findFirstCompletelyVisibleItemPositions(null).minOrNull() ?: -1
            else -> -1
        }

    /**
     * Adapter positions from the current manager. GridLayoutManager is a LinearLayoutManager,
     * staggered grids take the lowest span's position, and -1 means no manager or no rows.
     */
    val firstVisiblePosition: Int
        get() = when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findFirstVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findFirstVisibleItemPositions(null).minOrNull() ?: -1
            else -> -1
        }

    /**
     * Staggered grids take the highest span's position here, so first and last together cover
     * every column.
     */
    val lastCompletelyVisiblePosition: Int
        get() = when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findLastCompletelyVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastCompletelyVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }

    val lastVisiblePosition: Int
        get() = when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }

    /** The first completely visible position, or the middle of the visible range if there is none. */
    @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("getCurrentListPosition")
    val currentPosition: Int
        get() {
            var position = firstCompletelyVisiblePosition
            if (position <= -1) {
                // Example: rows 3 to 8 partly visible give ceil(5.5) = 6; with nothing visible,
                // ceil(-1.0) = -1.
                position = ceil((firstVisiblePosition + lastVisiblePosition) / 2.0).toInt()
            }
            return position
        }

    /**
     * Takes an adapter position. With an offset, only linear, grid and staggered managers scroll,
     * and any other manager is left where it is.
     */
    fun scrollToPosition(position: Int, offset: Int? = null) {
        if (position > -1 && fragment.let { it == null || FragmentUtils.isActive(it) }) {
            try {
                if (offset != null) {
                    when (val manager = layoutManager) {
                        is LinearLayoutManager -> manager.scrollToPositionWithOffset(position, offset)
                        is StaggeredGridLayoutManager -> manager.scrollToPositionWithOffset(position, offset)
                    }
                } else {
                    recyclerView.scrollToPosition(position)
                }
            } catch (t: Throwable) {
                Logger2.log(t, 5)
            }
        }
    }

    /** Scrolls to the item at [position] of [items]. */
    fun scrollToDataItem(position: Int) = scrollToPosition(toAdapterPosition(position), null)

    /**
     * Goes through RecyclerView.smoothScrollToPosition, which hands the scroll to the layout
     * manager.
     */
    fun smoothScrollToPosition(position: Int) {
        if (position > -1 && fragment.let { it == null || FragmentUtils.isActive(it) }) {
            try {
                recyclerView.smoothScrollToPosition(position)
            } catch (t: Throwable) {
                Logger2.log(t, 5)
            }
        }
    }

    /** Elevates the toolbar or the screen's shadow while the list is scrolled away from the top. */
    fun attachScrollListener() {
        if (!elevatesOnScroll) return
        // The listener is built once and reused until detachScrollListener(true) drops it.
        if (scrollListener == null && fragment.let { it == null || FragmentUtils.isActive(it) }) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // True once the list can scroll back up, that is, when it is away from the
                    // top.
                    val scrolled = recyclerView.canScrollVertically(-1)
                    val hasToolbar = toolbarActivity?.hasToolbar() == true
                    val elevationDelegated = toolbarActivity?.isElevationDelegated()
                    // An activity toolbar that does not delegate its elevation is raised directly.
                    if (hasToolbar && elevationDelegated == false) {
                        toolbarActivity?.setToolbarElevated(scrolled)
                    }
                    // Otherwise the tab bar of the screen's pager, or of its parent's pager, and
                    // the screen's elevation view carry the shadow.
                    if (!hasToolbar || elevationDelegated == true) {
                        (fragment as? ScreenFragment)?.let { screen ->
                            if (screen.pager?.applyTabElevation(scrolled) != true) {
                                screen.parentScreen?.pager?.applyTabElevation(scrolled)
                            }
                            (screen.getElevationView() ?: screen.parentScreen?.getElevationView())?.elevation =
                                if (scrolled) ThemeUtils.shadowElevation() else 0f
                        }
                    }
                }
            }
        }
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            try {
                recyclerView.addOnScrollListener(scrollListener!!)
                // Dispatches a zero scroll so the elevation matches the current position at once.
                scrollListener?.onScrolled(recyclerView, 0, 0)
                (fragment as? ScreenFragment)?.let { screen ->
                    val shadow = screen.getElevationView() ?: screen.parentScreen?.getElevationView()
                    // Only a shadow view with the vListShadow id is made visible.
                    if (shadow != null && shadow.id == IdRes.vListShadow) {
                        shadow.visibility = View.VISIBLE
                    }
                }
            } catch (t: Throwable) {
                Logger2.log(t, 6)
                // Dropped so that a later attach builds a new one.
                scrollListener = null
            }
        }
    }

    /**
     * With clear false, the listener stays stored and everything is left elevated. With clear
     * true, it is dropped and the elevation stays as the last scroll set it.
     */
    fun detachScrollListener(clear: Boolean) {
        if (!clear) {
            toolbarActivity?.elevateToolbar()
            (fragment as? ScreenFragment)?.let { screen ->
                if (screen.pager?.applyTabElevation(true) != true) {
                    screen.parentScreen?.pager?.applyTabElevation(true)
                }
                (screen.getElevationView() ?: screen.parentScreen?.getElevationView())?.elevation = ThemeUtils.shadowElevation()
            }
        }
        try {
            // Returns early when no listener exists.
            recyclerView.removeOnScrollListener(scrollListener ?: return)
        } catch (t: Throwable) {
            Logger2.log(t, 6)
        }
        if (clear) scrollListener = null
    }

    /**
     * Reapplies the elevation rule for the current position without a real scroll.
     */
    fun dispatchScrolled() {
        if (fragment.let { it == null || FragmentUtils.isActive(it) }) {
            scrollListener?.onScrolled(recyclerView, 0, 0)
        }
    }

    fun setRecycledViewPoolSize(viewType: Int, size: Int) = recyclerView.recycledViewPool.setMaxRecycledViews(viewType, size)

    // Margins and spans

    fun View.fixOutOfBoundsViewMargin() {
        // Only a staggered manager or a LinearLayoutManager, grids included, gives an orientation;
        // with any other manager, margins are left as they are.
        val staggeredManager = if (isStaggered) layoutManager as? StaggeredGridLayoutManager else null
        val orientation = staggeredManager?.orientation ?: (layoutManager as? LinearLayoutManager)?.orientation
        // For vertical lists, negative side margins equal to the RecyclerView's padding let the
        // view reach both edges: a padding of 16 gives margins of -16.
        if (orientation == RecyclerView.VERTICAL) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.leftMargin = -recyclerView.paddingLeft
                params.rightMargin = -recyclerView.paddingRight
            }
        }
        // In staggered grids, the view also spans every column.
        if (staggeredManager != null) setFullSpan()
    }

    /**
     * Layout params of other managers are left unchanged.
     */
    fun View.setFullSpan() {
        (layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
    }

    /**
     * Holds the row view types, the default cache lifetime and the layout guard.
     */
    companion object {
        /** View types of the rows that are not items: the loading footer, headers, rows without an item, the empty row. */
        const val FOOTER_VIEW = -1
        const val HEADER_VIEW = -2
        const val PLACEHOLDER_VIEW = -3
        const val EMPTY_VIEW = -4

        /** Cache lifetime used when no recycler callbacks are configured. */
        val DEFAULT_CACHE_LIFETIME = TimeUnit.HOURS.toMillis(1L)

        /** Runs [block], logging and swallowing known RecyclerView and inflation failures. */
        fun runLayout(block: () -> Unit) {
            // Every failure is reported first. IndexOutOfBoundsException is swallowed only if its
            // message has "inconsistency", or both "invalid" and "position". IllegalStateException
            // and IllegalArgumentException are always swallowed, InflateException only when it
            // mentions "WebView" or "<unknown>", and NullPointerException only when it mentions
            // "LayoutInflater". Matching ignores case, a null message is rethrown, and any other
            // throwable is rethrown. Example: "Inconsistency detected. Invalid view holder adapter
            // position" is swallowed.
            try {
                block()
            } catch (e: IndexOutOfBoundsException) {
                Logger2.report(e)
                val message = e.message
                if (message == null || !message.contains("inconsistency", true) &&
                    (!message.contains("invalid", true) || !message.contains("position", true))
                ) throw e
            } catch (e: IllegalStateException) {
                Logger2.report(e)
            } catch (e: IllegalArgumentException) {
                Logger2.report(e)
            } catch (e: InflateException) {
                Logger2.report(e)
                val message = e.message
                if (message == null || !message.contains("WebView", true) && !message.contains("<unknown>", true)) throw e
            } catch (e: NullPointerException) {
                Logger2.report(e)
                val message = e.message
                if (message == null || !message.contains("LayoutInflater", true)) throw e
            } catch (t: Throwable) {
                Logger2.report(t)
                throw t
            }
        }
    }
}
