/*
 * Shows a horizontally looping strip of business logos that advances by itself. The list holds 25
 * fixed items, each a pair of drawable ids built in cache, and each row holder sizes its two
 * images to one column whose width comes from columnWidth. A main-thread Handler, created in
 * onCreate, runs AutoScroller every two seconds from onResume until onPause or a user drag removes
 * it. refreshAdapter installs a LoopingLayoutManager so scrolling wraps around, and loadData adds
 * spacing, inset padding and a snap helper.
 */
package app.picker

import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.FixedRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.bekawestberg.loopinglayout.library.LoopingLayoutManager
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import helpers.isAttached
import helpers.addVerticalSpacing
import helpers.loadResource
import com.dorderio.core.util.logError
import app.recycler.ScrollPauseListener as FragmentScrollListener
import app.recycler.RecyclerSmoothScroller as FragmentSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper as ItemSnapHelper
import resources.dpToPx
import ui.isDarkTheme
import base.resourceId
import ui.setPaddingOnApplyInsets

class BusinessLogosFragment : RecyclerScreenFragment<Pair<Int, Int>>() {

    override val screen = Screen.BUSINESS_LOGOS

    companion object {
        // Width of one logo column, depending on device type and orientation
        val columnWidth: BusinessLogosFragment.() -> Int = {
            val columns = when {
                // Tablets get 7 columns in landscape and 5 in portrait, phones 5 and 3; a phone in
                // portrait with a 1080 px wide screen gets 1080 / 3 = 360 px per column.
                isTablet -> if (isLandscape) 7 else 5
                else -> if (isLandscape) 5 else 3
            }

            screenSize.x / columns
        }

        /**
         * Color matrix passed to a ColorMatrixColorFilter on each logo image only when the dark
         * theme is on, see sizeLogo.
         */
        val invertMatrix = floatArrayOf(
            -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
            0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_horizontal_static_list

    override fun createScrollListener() = LogoScrollListener(this)

    override fun createViewHolder(viewType: Int, v: View) = LogoViewHolder(v)

    /**
     * Set in onCreate, which runs before onResume posts the auto scroller; reading it earlier
     * throws because it is lateinit.
     */
    lateinit var mainThreadHandler: Handler

    /**
     * Scratch rectangle reused by AutoScroller on every tick instead of allocating a new one.
     */
    val hitRect = Rect()

    // Scrolls by one column every two seconds while the list is visible
    inner class AutoScroller : Runnable {
        override fun run() {
            // Once the fragment is detached the runnable stops rescheduling itself and drops any
            // pending copy of itself.
            if (isAttached) {
                (view?.parent as? View)?.getHitRect(hitRect)

                // getLocalVisibleRect overwrites hitRect and returns true only if some part of
                // this view is on screen, so the strip does not move while hidden but the loop
                // keeps ticking.
                if (view != null && view!!.getLocalVisibleRect(hitRect))
                    recyclerView.smoothScrollBy(columnWidth(), 0)

                // Reposts itself, so one post from onResume keeps the loop running.
                mainThreadHandler.postDelayed(this, 2000)
            } else {
                mainThreadHandler.removeCallbacks(this)
            }
        }
    }

    val autoScroller = AutoScroller()

    override fun onPause() {
        // Removing the runnable before super stops ticks on a paused screen; onResume starts the
        // loop again.
        mainThreadHandler.removeCallbacks(autoScroller)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The first scroll comes two seconds after the screen resumes.
        mainThreadHandler.postDelayed(autoScroller, 2000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainThreadHandler = Handler(Looper.getMainLooper())
    }

    override fun refreshAdapter() {
        setSmoothScroller(FragmentSmoothScroller(this))
        setSpanSizeLookup(null)
        // The looping manager wraps the list around so auto scrolling never reaches an end; with
        // no activity the method returns and keeps the previous manager.
        layoutManager = LoopingLayoutManager(activity ?: return)
    }

    override fun loadData(args: Bundle?) {
        super.loadData(args)

        // The cast requires the layout's list to be a FixedRecyclerView.
        addVerticalSpacing(dpToPx(16), recyclerView as FixedRecyclerView)
        recyclerView.setPaddingOnApplyInsets(true)
        // After scrolling stops, the snap helper brings the nearest item to the center.
        ItemSnapHelper().attachToRecyclerView(recyclerView)
    }

    inner class LogoViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val image1 = v.findViewById<ImageView>(R.id.ivImage1)
        val image2 = v.findViewById<ImageView>(R.id.ivImage2)

        init {
            sizeLogo(image1)
            sizeLogo(image2)
        }

        fun sizeLogo(view: ImageView) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Subtracting the margins makes each image's outer width equal one column, e.g. a 360
            // px column with 8 px margins on both sides leaves a 344 px image.
            params.width = columnWidth() - params.leftMargin - params.rightMargin

            if (isDarkTheme)
                view.colorFilter = ColorMatrixColorFilter(invertMatrix)
        }

        override fun bind(position: Int, item: Pair<Int, Int>) {
            try {
                // Both loads sit inside the try, so a failure is logged instead of breaking the
                // bind.
                image1.loadResource(item.first)
                image2.loadResource(item.second)
            } catch (t: Throwable) {
                logError(t, 6)
            }
        }
    }

    class LogoScrollListener(recycler: BusinessLogosFragment) : FragmentScrollListener<BusinessLogosFragment>(recycler) {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A user drag cancels the pending auto scroll; in this class it is posted again only
            // on the next onResume.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                recycler?.run {
                    mainThreadHandler.removeCallbacks(autoScroller)
                }
            }
        }
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_business_logos

    /**
     * Data comes from the fixed cache, so the list never reports loading and refreshFromNetwork
     * does nothing.
     */
    override val isPageLoading: Boolean
        get() = false

    override fun refreshFromNetwork() {}

    override val cache: List<Pair<Int, Int>>
        get() = (0 until 25).map {
            val i1 = it * 2
            val i2 = i1 + 1

            val index1 = 1 + (i1 % 25)
            val index2 = 1 + (i2 % 25)

            // Drawables are looked up by name, and 25 is both the item count and the modulus, so a
            // different number of logos needs both changed.
            val resId1 = resourceId("business_$index1", "drawable")
            val resId2 = resourceId("business_$index2", "drawable")

            return@map resId1 to resId2
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
