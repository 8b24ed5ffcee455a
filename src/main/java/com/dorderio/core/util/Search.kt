/*
 * This interface adds search handling to an activity or fragment. It connects a menu's search item
 * and SearchView to the Searchable screen that is currently shown, and reacts to typing, submits,
 * suggestion clicks, and expanding or collapsing the item. The searchable is looked up again on
 * every access, from the ToolbarActivity's current screen or the ScreenFragment's child screen, so
 * the handlers follow whichever screen is showing. bindSearchMenu must run with the inflated menu
 * before the handlers can use searchAction and placeholder. query holds the last trimmed text and
 * is written by onQueryTextChange and onQuerySubmit, each of which is synchronized on the
 * implementing object.
 */
package com.dorderio.core.util

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ArrayAdapterSearchView
import app.menu.SuggestionAdapter
import com.dorderio.certificates.R
import app.search.Searchable
import resources.getString

import app.util.ThemeUtils.getString
interface Search : SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, SearchView.OnSuggestionListener {

    /**
     * This is the outcome that Searchable.buildSubmit picks for a clicked suggestion; NOTHING
     * reaches the else branch of submitSuggestion and does nothing.
     */
    enum class Submit {
        SUGGESTION, QUERY_FROM_BUTTON, QUERY, NOTHING
    }

    /**
     * This returns true only when a current screen exists and its isPageable() returns true. It
     * decides whether the placeholder item is shown when search is unavailable.
     */
    fun canSearch(): Boolean = (
            if (this is ToolbarActivity)
                getCurrentScreen()
            else
                (this as? ScreenFragment)?.childScreen
            )?.isPageable() == true

    var searchAction: MenuItem?

    fun initSearchMenu(show: Boolean, menu: Menu, hintRes: Int = android.R.string.search_go, searchDescription: String? = null, queryDescription: String? = null): Boolean

    /**
     * The method looks up the placeholder and search items, configures the SearchView with the
     * hint and descriptions, and registers this object as its listener. It then shows either the
     * search item or the placeholder.
     */
    fun bindSearchMenu(show: Boolean, menu: Menu, hintRes: Int, searchDescription: String?, queryDescription: String?) {
        placeholder = menu.findItem(R.id.placeholder)
        searchAction = menu.findItem(R.id.search)
        if (searchDescription != null && searchAction != null)
            MenuItemCompat.setContentDescription(searchAction!!, searchDescription)
        (searchAction?.actionView as? SearchView)?.apply {
            onSearchViewCreated(this)
            layoutParams = ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            queryHint = getString(hintRes)
            if (queryDescription != null)
                findViewById<View?>(R.id.search_src_text)?.contentDescription = queryDescription
            setOnQueryTextListener(this@Search)
        }
        searchAction?.setOnActionExpandListener(this)
        // takeIf drops a searchable that does not support search, so such a screen is handled
        // exactly like having no searchable at all.
        searchable?.takeIf { it.supportsSearch() }.let { searchable ->
            searchAction?.isVisible = searchable != null
            placeholder?.isVisible = searchable == null && canSearch()
            searchView?.setOnSuggestionListener(this)

            if (searchable == null) {
                onQueryTextSubmit(null)
            } else {
                // An existing searchable query is restored into the expanded view without
                // submitting it again (false), and focus is then cleared.
                val hasQueue = searchable.query.isNotEmpty()
                if (hasQueue) {
                    searchAction?.expandActionView()
                    searchView?.apply {
                        if (isIconified)
                            isIconified = true
                        setQuery(searchable.query, false)
                        clearFocus()
                    }
                }
            }
            Unit
        }
    }

    var query: String?

    var placeholder: MenuItem?

    override fun onQueryTextChange(newText: String?) = synchronized(this) {
        // The text is trimmed and stored first so the delayed block below can tell whether newer
        // text has arrived since.
        val query = newText.orEmpty().trim()
        this.query = query

        searchable?.let { searchable ->
            val consumed = searchable.onQueryTextChange(query)

            // When the searchable does not consume the change, its search is closed and a
            // suggestion update is scheduled 200 ms later.
            if (!consumed) {
                searchable.closeSearch()

                // For example, if the user types "ab" and then "abc" within 200 ms, the block
                // scheduled for "ab" finds the query is now "abc" and does nothing, so only the
                // latest text produces suggestions.
                runDelayed(200L) {
                    // Only show suggestions if neither the query nor the searchable changed in the meantime
                    if (query == this@Search.query && searchable == this@Search.searchable) {
                        (searchView?.takeIf { it.context != null } as? ArrayAdapterSearchView)?.let { searchView ->
                            searchable.applyQuery(query)

                            // A null result leaves the current suggestions unchanged. Otherwise
                            // the searchable's query is cleared and the adapter is replaced with
                            // one built from the non-null results.
                            searchable.searchResults(query)?.let { results ->
                                searchView.apply {
                                    searchable.clearQuery()

                                    (this as? ArrayAdapterSearchView)?.adapter = SuggestionAdapter<Any>(context, query, results.filterNotNull(), false)
                                }
                            }
                        }
                    }
                }
            }

            // This returns whether the searchable consumed the change, and false when there is no
            // searchable.
            consumed
        } ?: false
    }

    override fun onQueryTextSubmit(query: String?): Boolean

    fun submitSuggestion(position: Int) {
        // The item is null when the view is not an ArrayAdapterSearchView, when it has no adapter,
        // or when the adapter returns nothing at that position.
        val item = (searchView as? ArrayAdapterSearchView)?.adapter?.getItem(position)

        // A null item or a null result from buildSubmit defaults to SUGGESTION.
        when(
            item?.let {
                searchable?.buildSubmit(it)
            } ?: Submit.SUGGESTION
        ) {
            Submit.SUGGESTION -> {
                val submittedQueue = item?.toString().orEmpty()

                if (submittedQueue.isNotEmpty()) {
                    // The regex strips non-greedy bracketed segments in round, square, curly,
                    // angle or full-width brackets, and the opening and closing kinds need not
                    // match. For example, "Paris (France)" is submitted as "Paris".
                    onQuerySubmit(Regex("[\\[({⟨（].*?[])}⟩）]").replace(submittedQueue, "").trim(), false)
                }

                // The hint receives the unstripped text, and it is set even when that text is
                // empty.
                searchable?.setHint(submittedQueue)
            }

            // This branch sends the stored query through onQueryTextSubmit, while QUERY passes it
            // directly to onQuerySubmit as a non-suggestion.
            Submit.QUERY_FROM_BUTTON ->
                onQueryTextSubmit(query)

            Submit.QUERY ->
                onQuerySubmit(query, false)

            else ->
                Unit
        }
    }

    val searchView: SearchView?

    val searchable: Searchable?
        get() = if (this is ToolbarActivity)
            getCurrentScreen() as? Searchable
        else if (this is ScreenFragment)
            childScreen as? Searchable
        else
            null

    /**
     * Collapsing the item while the searchable still has a non-empty query submits null. The
     * progress visibility is captured before the collapse and restored on a later run of the
     * message loop.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        val progress = (this as? ToolbarActivity)?.progressVisibility

        searchable?.let { searchable ->
            if (!searchable.query.isNullOrEmpty())
                onQueryTextSubmit(null)
        }

        if (progress != null) {
            runDelayed(0) {
                val current = (this as? ToolbarActivity)?.progressVisibility

                // For example, GONE before and VISIBLE after is set back to GONE, while GONE
                // before and INVISIBLE after is left as it is.
                if (progress != current && !(progress == View.GONE && current == View.INVISIBLE))
                    (this as? ToolbarActivity)?.setProgressVisibility(progress)
            }
        }

        // Collapse is allowed unless the searchable explicitly returns false, so a missing
        // searchable allows it.
        return searchable?.onMenuItemActionCollapse(item) != false
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // Focus is requested inside post, so it happens after the view work that is already
        // queued.
        searchView?.post { searchView?.requestFocus() }

        return searchable?.onMenuItemActionExpand(item) != false
    }

    fun onSearchViewCreated(searchView: SearchView)

    /**
     * The submit is approved only when the trimmed text differs from the searchable's current
     * query and the searchable accepts it. Suggestions are checked with shouldSearch and typed
     * text with onQueryTextSubmit. For example, submitting " cat " while the searchable's query is
     * "cat" returns false without calling the searchable.
     */
    fun onQuerySubmit(query: String?, isSuggestion: Boolean): Boolean = synchronized(this) {
        val trimmed = query.orEmpty().trim()
        this.query = trimmed

        (searchable?.query != trimmed && searchable?.let { searchable ->
            if (isSuggestion)
                searchable.shouldSearch(trimmed)
            else
                searchable.onQueryTextSubmit(trimmed)
        } == true).also { approve ->
            if (approve) {
                // On approval the view is iconified and its text is set without triggering another
                // submit.
                searchView?.apply {
                    isIconified = true
                    setQuery(trimmed, false)
                }
            }

            // Focus is cleared whether or not the submit was approved.
            searchView?.clearFocus()
        }
    }
}
