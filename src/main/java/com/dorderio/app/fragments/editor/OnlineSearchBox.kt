package com.dorderio.app.fragments.editor

import android.app.Activity
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import app.util.FragmentScreen

/**
 * The search box above a pager of pickers: one search field shared by the pages, with a clear
 * and a search options button. The box follows the selected page.
 */
interface OnlineSearchBox {

    val hostActivity: Activity?

    val searchText: TextInputEditText?
    val btnClear: ImageView?
    val btnSearchOptions: ImageView?
    val searchContainer: RelativeLayout?

    @StringRes
    fun getHintResId(index: Int, screen: FragmentScreen): Int

    /** Wires the search field and its buttons. */
    fun setUpViews() = OnlineSearchBoxJava.DefaultImpls.onCreateView(this)

    fun onEventMainThread(event: Event) = handleNewSearchString(event)

    /** A query typed in another box is copied into this one. */
    fun handleNewSearchString(event: Event) = OnlineSearchBoxJava.DefaultImpls.onEventMainThread(this, event)

    /** Hint, buttons and visibility of the box for the page at [index]. */
    fun updateSearchBox(index: Int, screen: FragmentScreen, fragment: ScreenFragment?) =
        OnlineSearchBoxJava.DefaultImpls.onScreenChanged(this, index, screen, fragment)

    companion object {
        @StringRes
        fun getSearchHint(screen: FragmentScreen): Int = OnlineSearchBoxJava.DefaultImpls.defaultHintResId(screen)
    }
}
