/*
 * Shared base for pull-out pickers that show a search box above tabbed pages. It supplies its own
 * layout, exposes the search views that OnlineSearchBox works with, and passes every event on to
 * the search box after the pager has handled it. Changing tabs updates the search box for the
 * newly selected page. Subclasses define the pages and their screen.
 */
package app.editor

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.fragments.editor.OnlineSearchBox
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import app.resources.ViewIds
import app.util.FragmentScreen

abstract class PullOutSearchBoxFragment : PullOutPagerFragment(), OnlineSearchBox {
    final override fun getLayoutId(): Int = R.layout.fragment_pull_out_search_box

    override fun hasTabs(): Boolean = true

    override fun getHintResId(position: Int, pageScreen: FragmentScreen): Int =
        OnlineSearchBox.getSearchHint(pageScreen)

    /**
     * The pager is initialised before the views are set up, and the base loadData2 is not called.
     */
    override fun loadData2(args: Bundle?) {
        initPager(args)

        setUpViews()
    }

    override fun onEventMainThread(e: Event) {
        // The qualified super selects the pager class's handler, as Kotlin requires when more than
        // one supertype declares this method.
        super<PullOutPagerFragment>.onEventMainThread(e)

        // Runs for every event, including those the pager has already handled.
        handleNewSearchString(e)
    }

    final override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // pages and pageFragments are read at the same position, so both must hold an entry for it
        // or this call throws.
        updateSearchBox(position, pages[position], pageFragments[position])
    }

    val currentPageScreen: FragmentScreen?
        get() = pages.getOrNull(currentPage)

    final override val hostActivity: Activity?
        get() = activity

    final override val btnSearchOptions: ImageView
        get() = findViewCached(ViewIds.bSearchSettings) as ImageView

    final override val searchText: TextInputEditText
        get() = findViewCached(ViewIds.etOnlineSearch) as TextInputEditText

    final override val btnClear: ImageView
        get() = findViewCached(ViewIds.bClear) as ImageView

    final override val searchContainer: RelativeLayout
        get() = findViewCached(ViewIds.rlSearch) as RelativeLayout

    /**
     * Unlike the getters above, this returns null when the view is absent.
     */
    final override fun getElevationView(): View? = findViewCached(ViewIds.rlSearch) as RelativeLayout?

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Only views that are found get cached. A missing view returns null without caching.
     */
    override fun findViewCached(id: Int): View? =
        viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }

    override fun clearCache() {
        viewCache.clear()
    }
}
