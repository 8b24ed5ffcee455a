/*
 * Runs a paged tour on PagerScreenFragment: the previous, next and skip buttons are wired before
 * the base data loading runs. Each page selection resizes the indicator row to the page count and
 * selects only the current indicator. Views are cached by id until the view is destroyed.
 */
package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.forEachIndexed
import com.dorderio.certificates.R

abstract class TourFragment : PagerScreenFragment() {
    companion object {
        const val START_PAGE = 0
    }

    open val indicatorLayoutRes get() = R.layout.item_indicator_tour

    var skipButton: View? = null
    var previousButton: View? = null
    var nextButton: View? = null

    override fun getLayoutId() = R.layout.fragment_tour

    override fun loadData2(savedInstanceState: Bundle?) {
        previousButton = view?.findViewById(R.id.bPrevious)
        nextButton = view?.findViewById(R.id.bNext)
        skipButton = view?.findViewById(R.id.bSkip)

        previousButton?.setOnClickListener { previousPage() }
        nextButton?.setOnClickListener { nextPage() }
        skipButton?.setOnClickListener { skip() }

        super.loadData2(savedInstanceState)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        (findViewCached(R.id.llIndicator) as LinearLayout?)?.run {
            // Trims or grows the row to exactly count children, e.g. 5 children with count 3 drops
            // the last two; inflating with this as root appends each new indicator.
            while (childCount > count)
                removeViewAt(childCount - 1)

            while (childCount < count)
                activity?.layoutInflater?.inflate(indicatorLayoutRes, this)

            forEachIndexed { i, view ->
                view.isSelected = i == position
            }
        }
    }

    /** Skips the tour to its last page. */
    open fun skip() = selectPage(count - 1)

    private val viewCache = LinkedHashMap<Int, View>()

    override fun findViewCached(id: Int): View? {
        // Only found views are stored, so a missing id is looked up again on every call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.let {
            viewCache[id] = it
            it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed layout and must not be returned once the view is
        // recreated.
        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
