/*
 * Adds scroll-driven paging to a recycler screen. Downward scrolls, added or inserted items and
 * configuration changes call checkForNewPage, which sets isLoadingPage, counts a footer and calls
 * onNewPageRequested. fetchItems and refresh instead request a cleared first page through
 * onPageLoadRequested(true). Paging is inactive for a photo picker whose user is not signed in. In
 * that case fetchItems ends the refresh without loading, swipe refresh is off, and the refresh
 * button becomes a sign-in button. A fling sampled while loading resumes at half speed when
 * insertItems receives the page.
 */
package com.dorderio.app.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.fragments.create.OnlinePhotoPicker
import com.dorderio.app.fragments.library.BrandKitColors
import com.dorderio.app.model.Cache
import com.dorderio.app.model.canLoadMore
import com.dorderio.app.model.pagination
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.signIn
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import app.search.FragmentUtils
import kotlin.math.roundToInt

/**
 * Adds the scroll handling required for pagination in a [RecyclerScreenFragment].
 */
abstract class PaginatedRecyclerScreenFragment<T> : RecyclerScreenFragment<T>() {

    companion object {
        const val INITIAL_PAGE = 0
    }

    /**
     * Tracks whether a new page has been requested or is being loaded.
     */
    private var isLoadingPage = false
    /**
     * True once the footer insert has been posted; it only decides whether setLoading sends the
     * insert or the remove notification, while footerCount follows isLoadingPage.
     */
    private var hasPendingUpdate = false

    // Pagination ------------------------------------------------------------------------------------------------------

    override fun setLoading(loading: Boolean) {
        // Only a page load started by checkForNewPage takes this branch; any other loading state
        // goes to the base class.
        if (isLoadingPage) {
            if (!loading) this.isLoadingPage = false

            refreshButton?.visibility = if (!loading && hasRefreshButton && isEmpty()) View.VISIBLE else View.GONE

            // Posted and rechecked, so a page that already finished sends no insert;
            // hasPendingUpdate keeps it from being sent twice.
            if (loading && !hasPendingUpdate && FragmentUtils.isAttached(this))
                recyclerView.post {
                    // Adds the loading footer below the items
                    if (isLoadingPage) {
                        hasPendingUpdate = true
                        recyclerView.adapter?.notifyItemInserted(items.size)
                    }
                }
            else if (!loading && hasPendingUpdate) {
                hasPendingUpdate = false
                // isLoadingPage is cleared first, so footerCount is already 0 when the slot after
                // the items is reported removed.
                notifyItemRemoved(items.size)
            }
        } else {
            super.setLoading(loading)
        }
    }

    /**
     * Defaults to the check through runDelayed, which addAll and insertItems use; scroll and
     * configuration changes pass false to check inline.
     */
    fun checkForNewPage(checkEntireDataSet: Boolean = true) {
        fun check() {
            if (
                isPaginationEnabled &&
                !isLoadingPage &&
                canLoadMore(this is BrandKitColors, spanCount * 3) {
                    hasMorePages()
                }
            ) {
                // Set before setLoading(true) so that call takes the paginated branch and the
                // footer is counted.
                isLoadingPage = true
                setLoading(true)
                onNewPageRequested()
            }
        }

        if (checkEntireDataSet) {
            runDelayed(0L) {
                check()
            }
        } else {
            check()
        }
    }

    override fun addAll(items: Collection<T>?) {
        super.addAll(items)

        checkForNewPage(true)
    }

    override fun isEmptyViewEnabled() = super.isEmptyViewEnabled() && !isLoadingPage

    /**
     * By default paging is off only for a photo picker while signed out.
     */
    open fun isPaginationActive() = !isPhotoPicker() || isSignedIn()

    /**
     * The scroll listener, footer and page checks read this, so a subclass can disable them
     * without changing swipe refresh or the refresh button.
     */
    open val isPaginationEnabled get() = isPaginationActive()

    /**
     * Overridable source of the more-pages flag given to canLoadMore.
     */
    open fun hasMorePages() = pagination.morePages

    /** Forgets what was paged in for [dataKey] (this list by default), so paging starts again from the first page. */
    fun resetPagination(dataKey: String = this.dataKey) {
        Cache.itemCache.remove(dataKey)
    }

    override val isSwipeRefreshEnabled get() = super.isSwipeRefreshEnabled && isPaginationActive()

    override fun insertItems(position: Int, items: Collection<T>) {
        // Captured before onRefreshFinished, since only a load that was in progress should resume
        // a fling.
        val isLoading = isLoadingPage

        if (isLoading)
            onRefreshFinished()

        super.insertItems(position, items)

        checkForNewPage()

        // Halves the sampled speed: 3000 px/s gives a 1500 fling, and a further page without a new
        // sample gives 750.
        val currentSpeedX = scrollSpeedX / 2
        val currentSpeedY = scrollSpeedY / 2

        if (isLoading && (currentSpeedX > 0 || currentSpeedY > 0)) {
            // Send the list fling (not quite the same as user swipe, but at least it keeps the flying motion)

            scrollSpeedX = currentSpeedX
            scrollSpeedY = currentSpeedY

            if (FragmentUtils.isAttached(this))
                recyclerView.fling(currentSpeedX.roundToInt(), currentSpeedY.roundToInt())
        }
    }

    /**
     * Public fling state shared with the listener and insertItems: time in epoch ms (0 until the
     * first drag) and speed per axis in px/s.
     */
    var lastScrollTime = 0L
    var scrollSpeedX = 0.0
    var scrollSpeedY = 0.0

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Read once when the view is created; if paging is disabled then, no listener is attached
        // later.
        if (isPaginationEnabled) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    when {
                        dy > 0 -> {
                            // Scrolled down
                            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                                if (lastScrollTime > 0) {
                                    // We can sample the scroll speed from here, given that we're on a touch-less fling
                                    val now = System.currentTimeMillis()
                                    // dy = 30 after 15 ms gives dt 0.015 and 2000 px/s.
                                    val dt = (now - lastScrollTime) / 1000.0

                                    lastScrollTime = now

                                    scrollSpeedX = dx / dt
                                    scrollSpeedY = dy / dt
                                }
                            }

                            // Every downward step rechecks inline whether the next page should
                            // load.
                            checkForNewPage(false)
                        }
                        dy < 0 -> {
                            // Scrolled up
                            scrollSpeedX = 0.0
                            // Zeroed speeds make insertItems skip the fling.
                            scrollSpeedY = 0.0
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // User started a manual swipe
                        lastScrollTime = System.currentTimeMillis()

                        // A speed survives a new drag only on an axis that can no longer scroll
                        // forward.
                        if (recyclerView.canScrollHorizontally(1))
                            scrollSpeedX = 0.0

                        if (recyclerView.canScrollVertically(1))
                            scrollSpeedY = 0.0
                    }
                }
            })
        }

        // hasRefreshButton is true in this state because paging is inactive, so the button is
        // offered as sign-in.
        if (isPhotoPicker() && !isSignedIn()) {
            (refreshButton as? TextView)?.setText(R.string.sign_in)
            refreshButton?.setOnClickListener { signIn() }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        checkForNewPage(false)
    }

    override fun refresh() {
        // Shows loading before fetchItems, which calls onRefreshFinished instead of loading when
        // paging is inactive.
        setLoading(true)
        fetchItems()
    }

    open fun isPhotoPicker() = this is OnlinePhotoPicker

    override val hasRefreshButton get() = !isPaginationActive()

    open fun onNewPageRequested() {
        // Scroll-driven requests ask for the following page without clearing the list.
        onPageLoadRequested(false)
    }

    override fun fetchItems() {
        if (isPaginationActive())
            onPageLoadRequested(true)
        else
            onRefreshFinished()
    }

    /**
     * Called to load a page of items.
     */
    open fun onPageLoadRequested(clearPrevious: Boolean) = Unit

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        // Only the footer type is handled; subclasses return their own layouts and call super just
        // for Recycler.FOOTER_VIEW, since any other type throws.
        Recycler.FOOTER_VIEW -> R.layout.progress_pagination
        else -> throw IllegalStateException("Must implement getLayoutRes and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<T> = when (viewType) {
        Recycler.FOOTER_VIEW -> FooterViewHolder(itemView)
        else -> throw IllegalStateException("Must implement createViewHolder and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    inner class FooterViewHolder(v: View) : RecyclerScreenFragment<T>.ItemRecyclerHolder(v)

    /**
     * The footer is counted as soon as isLoadingPage is set, before the posted insert runs, and
     * drops when setLoading(false) clears the flag.
     */
    override val footerCount: Int
        get() = if (isPaginationEnabled && isLoadingPage) 1 else 0
}
