package com.dorderio.core.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.SearchView
import com.dorderio.certificates.R
import com.dorderio.core.util.Search

/**
 * An activity which has a toolbar paired with a search menu.
 */
open class SearchContainerActivity : ContainerActivity(), Search {

    override var placeholderItem: MenuItem? = null

    var searchActionItem: MenuItem? = null

    var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The restored query is stored before super.onCreate, so it is already in place when the
        // menu is built and the search view is bound.
        if (savedInstanceState?.containsKey("search_text") == true)
            setQueryText(savedInstanceState.getString("search_text")!!)

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves whatever getQuery returns, which is searchText, so an empty query is saved as an
        // empty string and restored as one.
        outState.putString("search_text", getQuery())
    }

    override val searchItem get() = searchActionItem

    override var searchView: SearchView? = null

    override fun canSearch() =
        super<Search>.canSearch()

    override fun onSearchViewCreated(searchView: SearchView) {
        this.searchView = searchView
    }

    override fun setQueryText(text: String) {
        searchText = text
    }

    override fun setSearchAction(item: MenuItem?) {
        this.searchActionItem = item
    }

    override fun setPlaceholder(item: MenuItem?) {
        this.placeholderItem = item
    }

    override fun initSearchMenu(
        usePlaceholderColor: Boolean,
        menu: Menu,
        @IdRes searchAction: Int,
        hint: String?,
        defaultText: String?
    ): Boolean {
        bindSearchMenu(usePlaceholderColor, menu, searchAction, hint, defaultText)

        // Returns the result of the superclass menu creation unchanged; the search menu is bound
        // regardless of that value.
        return usePlaceholderColor
    }

    override fun getSearchable() = super<Search>.getSearchable()

    override fun getQuery() = searchText

    override val menuRes: Int
        @MenuRes get() = R.menu.search

    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        initSearchMenu(super.onCreateOptionsMenu(menu), menu)

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean =
        onSearchCollapse(item)

    override fun onMenuItemActionExpand(item: MenuItem): Boolean =
        onSearchExpand(item)

    override fun onQueryTextChange(newText: String): Boolean =
        onQueryChange(newText)

    override fun onQueryTextSubmit(query: String): Boolean =
        onQuerySubmit(query, closeKeyboard = true)

    /**
     * Always reports the click as handled, after the Search behaviour has run.
     */
    override fun onSuggestionClick(position: Int): Boolean {
        super<Search>.onSuggestionClick(position)
        return true
    }

    /**
     * Returning true consumes suggestion selection, so the search view never rewrites the query
     * text for it.
     */
    override fun onSuggestionSelect(position: Int) = true
}
