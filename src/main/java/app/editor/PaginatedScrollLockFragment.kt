/*
 * Keeps a paginated recycler list's nested scrolling in step with a scroll lock flag and an
 * optional override, and passes both on to child screens. The flag is read from arguments in
 * onCreate. The override arrives through onEventMainThread. updateScrollLockSafely reconciles the
 * two whenever items are added or a vertical list scrolls. Restrictions arrive as a JSON string in
 * saved state or arguments and are written back in onSaveInstanceState. refreshAdapter uses the
 * scroll listener built in onCreate, so it must run after onCreate.
 */
package app.editor

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.model.Event
import app.search.ensureArguments
import com.dorderio.app.search.hasRecyclerView
import com.dorderio.core.util.toolbarActivity
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.httpClient
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.catchAndLog
import org.json.JSONObject

abstract class PaginatedScrollLockFragment<T> : PaginatedRecyclerScreenFragment<T>() {

    var scrollLockEnabled = false
    /**
     * Null until a toggle event arrives. Once set, it is applied on every later reconciliation and
     * re-posted to child screens.
     */
    private var scrollLockOverride: Boolean? = null
    private lateinit var verticalScrollListener: RecyclerView.OnScrollListener

    init {
        httpClient
    }

    var restrictions = JSONObject()

    companion object {
        const val DEFAULT_SCROLL_POSITION = 0
    }

    /** Pro content was unlocked, so the rows are bound again without their locks. */
    open fun notifyProUnlocked() = refreshAdapter()

    /**
     * The flag is inverted: true (locked) turns nested scrolling off and false turns it on.
     * Nothing happens until the recycler view exists.
     */
    fun updateNestedScrolling(enabled: Boolean) {
        if (hasRecyclerView)
            recyclerView.isNestedScrollingEnabled = !enabled
    }

    override fun addItems(items: Collection<T>?) {
        super.addItems(items)
        // Re-evaluates only after an override has been received.
        scrollLockOverride?.let { _ -> updateScrollLockSafely() }
    }

    fun updateScrollLockSafely() = catchAndLog {
        // The override is used unless the lock is on and the last item is visible. A null layout
        // manager also takes the override path. With 20 items and position 19 visible, nested
        // scrolling is turned on; with position 15 visible, the override, if any, is applied.
        if (!scrollLockEnabled || layoutManager?.run { lastVisiblePosition != itemCount - 1 } != false)
            scrollLockOverride?.let { updateNestedScrolling(it) }
        else
            updateNestedScrolling(false)
    }

    open override fun refreshAdapter() {
        setupRecycler()
        recyclerView.run {
            // Removing first keeps repeated refreshes from registering the listener twice. Only
            // vertical linear or staggered-grid layouts get the listener.
            removeOnScrollListener(verticalScrollListener)
            (this@PaginatedScrollLockFragment.layoutManager as? LinearLayoutManager)?.orientation?.let {
                if (it == RecyclerView.VERTICAL) addOnScrollListener(verticalScrollListener)
            } ?: (this@PaginatedScrollLockFragment.layoutManager as? StaggeredGridLayoutManager)?.orientation?.let {
                if (it == RecyclerView.VERTICAL) addOnScrollListener(verticalScrollListener)
            }
        }
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        scrollLockOverride?.let { updateNestedScrolling(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both count as locked.
        scrollLockEnabled = arguments?.getBoolean("cmdToggleNestedScrollingLock", true) ?: true

        (savedInstanceState ?: arguments)?.run {
            // Saved state takes precedence over arguments, so restrictions kept in
            // onSaveInstanceState survive recreation.
            if (containsKey("argRestrictions")) restrictions = JSONObject(getString("argRestrictions")!!)
        }

        verticalScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateScrollLockSafely()

                // With the lock off, a downward scroll that has reached the bottom collapses the
                // activity's app bar.
                if (!scrollLockEnabled && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    toolbarActivity?.appBarLayout?.setExpanded(false)
                }
            }
        }
    }

    open fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdToggleNestedScrollingLock" -> {
                // A toggle event without enabled throws here because of the non-null assertion.
                scrollLockOverride = event.enabled!!
                updateNestedScrolling(scrollLockOverride!!)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("argRestrictions", restrictions.toString())
    }

    final override fun showChildScreen(fragment: ScreenFragment, index: Int, transition: Transition?, addToBackStack: Boolean, updateOldFragment: Boolean) {
        // The child reads this key in its own onCreate, so it inherits the lock setting.
        fragment.ensureArguments().putBoolean("cmdToggleNestedScrollingLock", scrollLockEnabled)

        super.showChildScreen(fragment, index, transition, addToBackStack, updateOldFragment)

        // Re-broadcasts any override as an event, which onEventMainThread handlers receive.
        scrollLockOverride?.let {
            Event("cmdToggleNestedScrollingLock", enabled = it).post(200)
        }
    }

    /**
     * Returns isAllowed for the key, checked against the restrictions JSON.
     */
    open fun hasRestriction(key: String) = isAllowed(key, restrictions)

}
