package app.search

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import app.menu.SuggestionAdapter
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.util.Search

interface Searchable : SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    var query: String
    
    fun setHint(hint: String)
    
    fun clearQuery()
    
    fun buildSubmit(query: Any?): Search.Submit
    
    override fun onMenuItemActionExpand(item: MenuItem): Boolean

    override fun onQueryTextSubmit(query: String): Boolean

    override fun onQueryTextChange(newText: String): Boolean

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean
    
    fun closeSearch()
    
    val isSearchActive: Boolean

    /** Whether this screen offers search now (the search action is shown only then). */
    fun supportsSearch(): Boolean = true

    /** Whether a picked suggestion [query] is searched: by default as if it was typed and submitted. */
    fun shouldSearch(query: String): Boolean = onQueryTextSubmit(query)
    
    fun searchResults(query: String): List<Any?>?

    fun applyQuery(query: String)

    /** Whether [term] contains every word of [part] (the current query by default); false when either is null. */
    fun matchesQuery(term: String?, part: String? = query): Boolean =
        term != null && part != null && SuggestionAdapter.SuggestionMatcher.containsQuery(term, part, false)

    fun String.submitQuery(query: String): Boolean {
        // The query is cleared first; the match result uses the query passed in, not the stored
        // one.
        clearQuery()
        return SuggestionAdapter.SuggestionMatcher.containsQuery(this, query, false)
    }

    fun String.submitCurrentQuery(): Boolean =
        submitQuery(query)

    // Forwards the query to every usable page that is itself searchable
    fun PagerScreenFragment.submitToPages(query: String, reloadFirst: Boolean) {
        // The query is stored even when this fragment is not usable, so it can be restored or
        // reapplied later.
        this@Searchable.query = query
        
        if (FragmentUtils.isUsable(this)) {
            
            // Reloading happens before forwarding, so pages receive the query after their defaults
            // are reset.
            if (reloadFirst)
                reload(true)

            (0 until count)
                .map { pageFragments[it] }
                .filter { it != null && FragmentUtils.isUsable(it) && it is Searchable }
                .forEach { (it as Searchable).onQueryTextSubmit(query) }
        }
    }

    // The saved state takes priority over the arguments
    fun restoreQuery(args: Bundle?, savedState: Bundle?) {
        // A missing bundle, or a missing key, leaves the query as the empty string rather than
        // null.
        query = (savedState ?: args)?.getString("search_query", "") ?: ""
    }

    fun saveQuery(outState: Bundle) {
        outState.putString("search_query", query)
    }
}
