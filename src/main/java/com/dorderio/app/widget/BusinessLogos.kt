/*
 * Shows a horizontally looping strip of business logos, two per item, that moves on by one item
 * every two seconds while the screen is resumed and visible. The items come from drawable names,
 * and each view is sized from a width that depends on screen size and orientation. A main-thread
 * handler runs a runnable that posts itself again after each tick. onResume starts that chain, and
 * onPause or the start of a user drag stops it.
 */
package com.dorderio.app.widget

import com.dorderio.core.base.recycler.RecyclerViewHolder
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bekawestberg.loopinglayout.library.LoopingLayoutManager
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import app.recycler.GridSpacingDecoration as FragmentItemDecoration
import app.recycler.ScrollPauseListener as FragmentScrollListener
import androidx.recyclerview.widget.LinearSnapHelper as ItemSnapHelper
import util.applyInsets
import util.dp
import util.findResourceId
import ui.isDarkTheme
import helpers.setHorizontalPadding
import util.setImage
import app.search.lifecycleActivity

class BusinessLogos : RecyclerScreenFragment<Pair<Int?, Int?>>() {
    companion object {
        /**
         * This is a 4x5 color matrix that sets each of red, green and blue to 255 minus its value
         * and keeps alpha, so white (255) becomes black (0). It inverts the logos in dark theme.
         */
        private val INVERT_MATRIX = floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )

    }

    /**
     * Created in onCreate, which runs before onResume and onPause use it.
     */
    private lateinit var mainThreadHandler: Handler

    override val screen = Screen.BUSINESS_LOGOS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainThreadHandler = Handler(Looper.getMainLooper())
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_business_logos

    override fun getLayoutId() = R.layout.fragment_horizontal_static_list

    override fun onPause() {
        // The pending tick is removed before pausing so that the chain stops; the next resume
        // posts it again.
        mainThreadHandler.removeCallbacks(autoScroller)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The first tick comes two seconds after resume, and each tick posts the next one.
        mainThreadHandler.postDelayed(autoScroller, 2000L)
    }

    /**
     * The looping manager lets scrolling past the last item carry on into the first. It is set
     * only while an activity is attached.
     */
    override fun setupRecycler() {
        // The list keeps the spacing decoration the recycler adds and draws no dividers.

        lifecycleActivity?.let { layoutManager = LoopingLayoutManager(it, RecyclerView.HORIZONTAL) }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // Items are reloaded only when the base class marks them stale.
        if (needsRefresh) refreshItems()

        recyclerView.setHorizontalPadding(16.dp)
        recyclerView.applyInsets(true, false)

        // The snap helper ends each scroll or fling with the nearest item centred, so the strip
        // stops on whole items.
        ItemSnapHelper().attachToRecyclerView(recyclerView)
    }

    // Each item shows two logos, walking through all 25 logos twice
    override val cache: List<Pair<Int?, Int?>> get() {
        // Recomputed on every read. Item i holds logos (2i mod 25)+1 and ((2i+1) mod 25)+1, so
        // i=12 gives 25 and 1, and i=13 gives 2 and 3.
        return (0 until 25).map {
            val index = it * 2
            val index1 = (index % 25) + 1
            val index2 = ((index + 1) % 25) + 1

            "business_$index1".findResourceId("drawable") to "business_$index2".findResourceId("drawable")
        }
    }

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val image1: ImageView = v.findViewById(R.id.ivImage1)
        val image2: ImageView = v.findViewById(R.id.ivImage2)

        init {
            // Runs once per holder: each image gets width itemWidth minus its own side margins,
            // plus the inverting filter in dark theme. Holders keep the width that was current
            // when they were created.
            fun ImageView.setVerticalSpanAndFixTheme() {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    width = itemWidth - leftMargin - rightMargin
                }

                if (isDarkTheme(this@BusinessLogos)) setColorFilter(
                    ColorMatrixColorFilter(
                        INVERT_MATRIX))
            }

            image1.setVerticalSpanAndFixTheme()
            image2.setVerticalSpanAndFixTheme()
        }

        override fun bind(position: Int, item: Pair<Int?, Int?>) {
            // Both ids must be non-null, so every business_N name has to resolve to a drawable, or
            // the !! throws.
            image1.setImage(item.first!!)
            image2.setImage(item.second!!)
        }
    }

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<Pair<Int?, Int?>> = ViewHolder(itemView)

    /**
     * The same Rect is reused on every autoScroller tick.
     */
    private val visibleRect = Rect()

    class ScrollListener(fragment: BusinessLogos) : FragmentScrollListener<BusinessLogos>(fragment) {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the start of a user drag cancels the pending tick, and auto-scrolling stays off
            // until onResume posts it again. Here recycler is the fragment, because its private
            // handler and runnable are reached through it.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                recycler?.let { it.mainThreadHandler.removeCallbacks(it.autoScroller) }
            }
        }
    }

    // Scrolls by one item every two seconds while the list is on screen
    private val autoScroller = object : Runnable {
        override fun run() {
            // A tick that runs after pause removes any queued copy and ends the chain.
            if (isResumed) {
                (view?.parent as? View)?.getHitRect(visibleRect)
                // Scrolls only when part of the fragment view is on screen. A hidden strip skips
                // the scroll but keeps ticking.
                if (view?.getLocalVisibleRect(visibleRect) == true) {
                    // One step equals one item width, the same width the holders use.
                    recyclerView.smoothScrollBy(itemWidth, 0)
                }
                mainThreadHandler.postDelayed(this, 2000L)
            } else {
                mainThreadHandler.removeCallbacks(this)
            }
        }
    }

    /**
     * Items per screen width: 7 on a landscape tablet, 5 on a tablet or in landscape, 3 otherwise.
     * For example, a 1080 px portrait phone gives 360 px items.
     */
    private val itemWidth: Int
        get() = screenWidth / if (isTablet && isLandscape()) 7 else if (isTablet || isLandscape()) 5 else 3

    override fun createScrollListener() = ScrollListener(this)

    fun close() {}

    /**
     * Pull-to-refresh is off for this strip.
     */
    override val isSwipeRefreshEnabled: Boolean get() = false
}
