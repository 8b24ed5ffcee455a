package com.dorderio.core.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.SearchView
import com.dorderio.certificates.R
import com.dorderio.core.util.Search

/**
 * An activity which has a toolbar paired with a search menu.
 */
open class SearchContainerActivity : ContainerActivity(), Search {

    override var placeholder: MenuItem? = null

    override var searchAction: MenuItem? = null

    var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The restored query is stored before super.onCreate, so it is already in place when the
        // menu is built and the search view is bound.
        if (savedInstanceState?.containsKey("search_text") == true)
            query = savedInstanceState.getString("search_text")!!

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves whatever query holds, which is searchText, so an empty query is saved as an
        // empty string and restored as one.
        outState.putString("search_text", query)
    }

    override var searchView: SearchView? = null

    override fun canSearch() =
        super<Search>.canSearch()

    override fun onSearchViewCreated(searchView: SearchView) {
        this.searchView = searchView
    }

    override fun initSearchMenu(
        show: Boolean,
        menu: Menu,
        @StringRes hintRes: Int,
        searchDescription: String?,
        queryDescription: String?
    ): Boolean {
        bindSearchMenu(show, menu, hintRes, searchDescription, queryDescription)

        // Returns the result of the superclass menu creation unchanged; the search menu is bound
        // regardless of that value.
        return show
    }

    override var query: String?
        get() = searchText
        set(value) {
            searchText = value.orEmpty()
        }

    @MenuRes
    override fun getMenuRes(): Int = R.menu.search

    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        initSearchMenu(super.onCreateOptionsMenu(menu), menu)

    override fun onQueryTextSubmit(query: String?): Boolean =
        onQuerySubmit(query, isSuggestion = false)

    /**
     * Always reports the click as handled, after the suggestion has been submitted.
     */
    override fun onSuggestionClick(position: Int): Boolean {
        submitSuggestion(position)
        return true
    }

    /**
     * Returning true consumes suggestion selection, so the search view never rewrites the query
     * text for it.
     */
    override fun onSuggestionSelect(position: Int) = true
}
