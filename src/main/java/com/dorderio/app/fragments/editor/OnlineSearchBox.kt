/*
 * Interface that drives a search box whose views come from the implementer. bindListeners wires
 * focus loss, the IME action, text changes and the two buttons on the field. Each new query goes
 * out as a "cmdNewSearchString" Event tagged with this instance's hashCode. handleNewSearchString
 * copies such events into the field only when they come from another instance. refreshState resets
 * keyboard and focus, then sets the hint and the visibility of the buttons and the container for
 * the current screen.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.hidesBrandKitSearch
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.textString
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import app.util.FragmentScreen as BaseScreen
import app.util.ThemeUtils.hideKeyboard
import app.listeners2.ViewClickListener
import ui.UiUtils

interface OnlineSearchBox {

    val hostActivity: Activity?

    /** The screen shown (a picker keeps the keyboard after clearing only on the online photos). */
    val screen: BaseScreen?

    val searchText: TextInputEditText?
    val btnClear: ImageView?
    val btnSearchOptions: ImageView?
    val searchContainer: RelativeLayout?

    // The views under the names the logic below uses
    val searchField: EditText? get() = searchText
    val clearButton: View? get() = btnClear
    val searchOptionsButton: View? get() = btnSearchOptions
    /**
     * The whole container serves as the toggle, so hiding it hides the entire box, not just one
     * button.
     */
    val brandKitToggle: View? get() = searchContainer

    @StringRes
    fun getHintResId(index: Int, screen: BaseScreen): Int

    /** Wires the search field and its buttons. */
    fun setUpViews() = bindListeners()

    /** Hint, buttons and visibility of the box for the page at [index]. */
    fun updateSearchBox(index: Int, screen: BaseScreen, fragment: ScreenFragment?) = refreshState(index, screen, fragment)

    fun bindListeners() {
        searchField?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus)
                UiUtils.hideKeyboard(v)
        }

        // The hashCode sent as the event number is how handleNewSearchString recognises and skips
        // this instance's own posts.
        searchField?.onImeAction {
            val str = searchField?.textString() ?: ""
            Event("cmdNewSearchString", str, hashCode()).post(0L)
        }

        // The clear button is shown only while the field holds at least one character.
        searchField?.onTextChanged { s, _, _, _ ->
            clearButton?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
        }

        searchOptionsButton?.setOnClickListener(ViewClickListener(2))

        clearButton?.setOnClickListener {
            searchField?.setText(null)
            it.visibility = View.GONE
            // Broadcasting an empty string tells listening instances to clear their fields too.
            Event("cmdNewSearchString", "", hashCode()).post(0L)

            // On the online photo picker the keyboard and focus are kept after clearing; on every
            // other screen both are dropped.
            if (screen != Screen.ONLINE_PHOTO_PICKER) {
                val target = hostActivity
                if (target != null)
                    target.hideKeyboard(searchField)
                else
                    searchField?.let { field -> UiUtils.hideKeyboard(field) }
                searchField?.clearFocus()
            }
        }
    }
    
    companion object {
        @StringRes
        fun getSearchHint(screen: BaseScreen) = screen.run {
            // Named screens are checked before the name test, so a screen whose name contains
            // "DEVICE" gets the folders-and-titles hint, and anything unmatched falls back to the
            // platform search string.
            when {
                this == Screen.ONLINE_PHOTO_PICKER -> R.string.search_online_images
                this == Screen.ONLINE_ELEMENT_PICKER -> R.string.search_icons_and_vectors
                name.contains("DEVICE") -> R.string.search_folders_and_titles
                else -> android.R.string.search_go
            }
        }
    }

    fun onEventMainThread(event: Event) = handleNewSearchString(event)

    fun refreshState(i: Int, screen: BaseScreen, fragment: ScreenFragment?) {
        val target = hostActivity
        if (target != null)
            target.hideKeyboard(searchField)
        else
            searchField?.let { UiUtils.hideKeyboard(it) }
        searchField?.clearFocus()
        searchField?.setHint(getHintResId(i, screen))

        // Without a fragment, a fresh one from screen.create() is checked. INVISIBLE keeps the
        // button's layout space, unlike GONE.
        searchOptionsButton?.visibility = if ((fragment ?: screen.create()) is SearchOptions)
            View.VISIBLE
        else
            View.INVISIBLE

        val queryLength = searchField?.textString()?.length ?: 0
        clearButton?.visibility = if (queryLength > 0) View.VISIBLE else View.GONE

        // For example, a BRAND_KIT screen keeps the box when hidesBrandKitSearch() is false. A
        // screen matching none of the names always hides it.
        val alwaysUsesPickerTitle = screen != Screen.ONLINE_PHOTO_PICKER && screen != Screen.ONLINE_ELEMENT_PICKER && !screen.name.contains("DEVICE") && (!screen.name.contains("BRAND_KIT") || hidesBrandKitSearch())
        brandKitToggle?.visibility = if (alwaysUsesPickerTitle) View.GONE else View.VISIBLE
    }

    fun handleNewSearchString(event: Event) {
        // Events carrying this instance's own hashCode are ignored, so a posted query is not
        // written back into its own field.
        if (event.command == "cmdNewSearchString" && event.number != hashCode())
            searchField?.setText(event.text)
    }
}
