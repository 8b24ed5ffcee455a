/*
 * Upgrade tour carousel of four or five TOUR_UPGRADE pages that advances every five seconds,
 * wrapping to the first page. Auto-scroll runs on a main-looper handler: scheduled on resume
 * unless search is expanded, cancelled on pause, on search expansion and when dragging starts, and
 * rescheduled when search collapses while resumed and visible. Each selected page loads its own
 * drawable and shows the explore button on page 0, the upgrade button elsewhere; the last page is
 * kept in the companion for later instances.
 */
package app.callbacks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isShortUpgradeTour
import com.dorderio.app.utilities.getAnnualFreeTrial
import com.dorderio.certificates.R
import com.dorderio.core.fragment.TourFragment
import com.dorderio.core.util.loadResourceHighPriority
import com.dorderio.core.view.Button
import com.squareup.picasso.MemoryPolicy
import com.dorderio.core.util.Logger2

private const val DELAY = 5000L

class UpgradeCarouselFragment : TourFragment() {

    override fun getLayoutId() = R.layout.fragment_upgrade_carousel

    override val screen get() = Screen.UPGRADE_CAROUSEL

  override fun isTrackedScreen(): Boolean = false

    override val isDynamic: Boolean
        get() = true

    private var resumed = false

    lateinit var mainThreadHandler: Handler

    private var searchActive = false

    inner class AutoScrollTask : Runnable {
        override fun run() {
            // When nextPage returns false the carousel jumps back to page 0.
            if (!nextPage())
                selectPage(0)

            // The task reposts itself, so one post starts a loop that only removeCallbacks stops.
            mainThreadHandler.postDelayed(this, DELAY)
        }
    }

    private val autoScrollTask = AutoScrollTask()

    override val indicatorLayoutRes: Int get() = R.layout.item_indicator_upgrade_carousel

  /**
   * The default page is backed by defaultPageIndex, seeded from the shared currentPage so a recreated
   * fragment reopens on the last page shown.
   */
  override var defaultPage: Int
    get() = defaultPageIndex
    set(value) {
        defaultPageIndex = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainThreadHandler = Handler(Looper.getMainLooper())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun loadData(args: Bundle?) {
    super.loadData(args)

    // A positive count labels the button with the plural free-trial string for n; zero or less
    // shows the plain upgrade text.
    val n = getAnnualFreeTrial(withIntro = false)

    requireView().findViewById<Button>(ViewIds.bUpgrade).text = if (n > 0) {
      ThemeUtils.getQuantityString(R.plurals.p_start_d_day_free_trial, n)
    } else {
      ThemeUtils.getString(R.string.upgrade_now)
    }
    requireView().findViewById<Button>(ViewIds.bUpgrade).setOnClickListener(UpgradeClickListener(this, n))
    requireView().findViewById<Button>(ViewIds.bExplore).setOnClickListener(ExploreClickListener(0))
  }

  override fun loadPages() {
    // Four pages for the short tour, five otherwise; all share one screen and differ only by
    // position in onPageSelected.
    for (i in 1..if (isShortUpgradeTour()) 4 else 5)
      addPageWithDefaults(Screen.TOUR_UPGRADE)
  }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSearchExpanded" -> {
                searchActive = true
                mainThreadHandler.removeCallbacks(autoScrollTask)
            }

            "cmdSearchCollapsed" -> {
                searchActive = false
                if (resumed && FragmentUtils.isVisibleToUser(this))
                    mainThreadHandler.postDelayed(autoScrollTask, DELAY)
            }
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Kept in the companion so a new instance starts on this page through defaultPageIndex.
        currentPage = position
        view?.findViewById<ImageView>(ViewIds.ivImage)?.let { ivImage ->
            try {
                // Drawable names are one-based: position 0 loads upgrade_carousel_1. Memory
                // caching is off, and the current drawable is the placeholder while loading.
                loadResourceHighPriority(ThemeUtils.getResourceId("upgrade_carousel_${position + 1}", "drawable"))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .apply {
                            ivImage.drawable?.let { placeholder(it) }
                        }
                        .into(ivImage)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        }

        view?.findViewById<Button>(ViewIds.bUpgrade)?.visibility = if (position > 0) View.VISIBLE else View.GONE
        view?.findViewById<Button>(ViewIds.bExplore)?.visibility = if (position == 0) View.VISIBLE else View.GONE
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Only dragging cancels here; scrolling resumes on the next resume or search collapse.
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
            mainThreadHandler.removeCallbacks(autoScrollTask)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (!searchActive)
            mainThreadHandler.postDelayed(autoScrollTask, DELAY)
    }

    override fun onPause() {
        resumed = false
        mainThreadHandler.removeCallbacks(autoScrollTask)
        super.onPause()
    }

    companion object {
        var currentPage: Int = 0
    }
  /**
   * Read from the companion when the instance is built, so it holds the page last selected by any
   * earlier instance.
   */
  private var defaultPageIndex: Int = currentPage
}
