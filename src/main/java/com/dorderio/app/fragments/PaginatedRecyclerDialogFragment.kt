/*
 * Adds page-by-page loading, driven by scrolling, to a recycler fragment. Downward scrolls, added
 * items and configuration changes call checkForNewPage. That method marks a page as loading, shows
 * a footer and asks the subclass for the next page through onPageCheckRequested. isLoadingPage and
 * hasPendingUpdate are shared by setLoading, footerCount and the scroll listener. When insertItems
 * receives a page that was loading, a fling sampled before then is resumed at half speed.
 */
package com.dorderio.app.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.canLoadMore
import com.dorderio.app.model.pagination
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerFragment
import app.search.FragmentUtils
import kotlin.math.roundToInt

/**
 * Adds the scroll handling required for pagination in a [RecyclerFragment].
 */
abstract class PaginatedRecyclerDialogFragment<T> : RecyclerFragment<T>() {

    companion object {
        const val INITIAL_PAGE = 0
    }

    /**
     * Time of the last drag start or fling sample in epoch milliseconds; 0 means no drag has
     * happened yet, so no speed is sampled.
     */
    private var lastScrollTime = 0L
    /**
     * Sampled fling speed per axis in pixels per second; it is zeroed on an upward scroll, or when
     * a drag starts on an axis that can still scroll forward.
     */
    private var scrollSpeedX = 0.0
    private var scrollSpeedY = 0.0

    /**
     * Tracks whether a new page has been requested or is being loaded.
     */
    private var isLoadingPage = false
    /**
     * True while the footer has been announced to the adapter; footerCount reads it, so it must
     * change before each notify call.
     */
    private var hasPendingUpdate = false

    // Pagination ------------------------------------------------------------------------------------------------------

    final override fun setLoading(loading: Boolean) {
        // Only a page load started by checkForNewPage takes this branch; any other loading state
        // goes to the base class.
        if (isLoadingPage) {
            if (!loading) this.isLoadingPage = false

            refreshButton?.visibility = if (!loading && hasRefreshButton && isEmpty()) View.VISIBLE else View.GONE

            // The footer insert is posted and rechecks isLoadingPage, so a page that finished
            // before the post ran adds no footer; hasPendingUpdate blocks a second insert.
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
                // isLoadingPage is already false here; the footer slot sits right after the items,
                // e.g. position 20 with 20 items.
                notifyItemRemoved(items.size)
            }
        } else {
            super.setLoading(loading)
        }
    }

    fun checkForNewPage(checkEntireDataSet: Boolean) {
        fun check() {
            // isLoadingPage is set before setLoading(true) so that call takes the paginated branch
            // and posts the footer; false asks the subclass for the next page rather than a reset.
            if (!isLoadingPage && canLoadMore(false, 3) { pagination.morePages }) {
                isLoadingPage = true
                setLoading(true)
                onPageCheckRequested(false)
            }
        }

        // With true, the check goes through runDelayed with a 0 ms delay instead of running
        // inline.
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

        checkForNewPage(checkEntireDataSet = true)
    }

    final override fun isEmptyViewEnabled() = super.isEmptyViewEnabled() && !isLoadingPage

    final override fun insertItems(position: Int, items: Collection<T>) {
        // Captured before onRefreshFinished, since only a load that was in progress should resume
        // a fling.
        val wasLoadingPage = isLoadingPage

        if (wasLoadingPage)
            onRefreshFinished()

        super.insertItems(position, items)

        checkForNewPage(checkEntireDataSet = true)

        // Halves the sampled speed: 3000 px/s becomes a 1500 fling, and if no new sample comes the
        // next page halves it again to 750.
        val currentSpeedX = scrollSpeedX / 2
        val currentSpeedY = scrollSpeedY / 2

        if (wasLoadingPage && (currentSpeedX > 0 || currentSpeedY > 0)) {
            // Send the list fling (not quite the same as user swipe, but at least it keeps the flying motion)

            scrollSpeedX = currentSpeedX
            scrollSpeedY = currentSpeedY

            if (FragmentUtils.isAttached(this))
                recyclerView.fling(currentSpeedX.roundToInt(), currentSpeedY.roundToInt())
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                when {
                    dy > 0 -> {
                        // Scrolled down
                        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            // lastScrollTime is set only when a drag starts, so a fling with no
                            // earlier drag is never sampled.
                            if (lastScrollTime > 0) {
                                // We can sample the scroll speed from here, given that we're on a touch-less fling
                                val now = System.currentTimeMillis()
                                // Speed is pixels over the seconds since the drag start or last
                                // sample: dy = 40 after 20 ms gives dt 0.02 and 2000 px/s.
                                val dt = (now - lastScrollTime) / 1000.0

                                lastScrollTime = now

                                scrollSpeedX = dx / dt
                                scrollSpeedY = dy / dt
                            }
                        }

                        // Every downward step rechecks inline whether the next page should load.
                        checkForNewPage(false)
                    }
                    dy < 0 -> {
                        // Scrolled up
                        scrollSpeedX = 0.0
                        // Zeroed speeds make insertItems skip the fling when the page arrives.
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

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        checkForNewPage(false)
    }

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        // Only the footer type is handled; subclasses return their own layouts and call super just
        // for Recycler.FOOTER_VIEW, since any other type throws.
        Recycler.FOOTER_VIEW -> R.layout.progress_pagination
        else -> throw IllegalStateException("Must implement getItemLayoutId and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    /**
     * One footer slot while the loading footer is shown, none otherwise.
     */
    final override val footerCount: Int
        get() = if (hasPendingUpdate) 1 else 0

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<T> = when (viewType) {
        Recycler.FOOTER_VIEW -> FooterViewHolder(v)
        else -> throw IllegalStateException("Must implement createViewHolder and only call super for viewType = Recycler.FOOTER_VIEW")
    }

    inner class FooterViewHolder(v: View) : RecyclerFragment<T>.EmptyStateViewHolder(v)

    final override fun fetchItems() {
        /**
         * A full fetch passes reset = true, while scroll-driven checks pass false.
         */
        onPageCheckRequested(true)
    }

    /**
     * Hook for subclasses, called with true from fetchItems and false from checkForNewPage; the
     * default does nothing.
     */
    open fun onPageCheckRequested(reset: Boolean) {}
}
