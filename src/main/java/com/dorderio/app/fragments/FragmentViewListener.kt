/*
 * Builds one listener object that serves two callbacks, and which one applies depends on the
 * constructor that built it. The Colors constructor keeps a colour string and index, which popup
 * menu clicks use to add, copy or delete that colour. The Pager constructor keeps a tab index and
 * a setup lambda, which are passed to inflateTab once async inflation ends. The fields are typed
 * Any, so each callback casts them back and must only fire on a listener from the matching
 * constructor.
 */
package com.dorderio.app.fragments

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import app.billing2.IntegerListTypeToken
import com.dorderio.app.model.Event
import app.util.Prefs
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.showRestrictionDialog
import com.dorderio.app.utilities.openUpgradeScreen
import com.dorderio.app.utilities.getRecentColors
import com.dorderio.app.utilities.isFeatureRestricted
import com.dorderio.certificates.R
import com.dorderio.core.base.Pager
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.showFragmentToastRes

// Shared listener: colour popup menu actions for Colors and async tab inflation for Pager.
class FragmentViewListener : PopupMenu.OnMenuItemClickListener, AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * Holds a Colors for menu clicks or a Pager for inflation.
     */
    val owner: Any
    /**
     * Holds the colour String for Colors or the Pager.(View) -> Unit for Pager.
     */
    val argument: Any
    /**
     * Holds the colour index for menu actions or the tab index for inflation.
     */
    val index: Int

    constructor(owner: Colors, argument: String, index: Int) {
        this.owner = owner
        this.argument = argument
        this.index = index
    }

    constructor(owner: Pager, index: Int, argument: Pager.(View) -> Unit) {
        this.owner = owner
        this.index = index
        this.argument = argument
    }

    /**
     * Only the Pager constructor stores a Pager.(View) -> Unit as argument, so this cast holds when
     * that constructor built the listener.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        (owner as Pager).inflateTab(index, view, parent as ViewGroup, argument as Pager.(View) -> Unit)
    }

    /**
     * Returns true for every item id, including ids not matched below, so the click always counts
     * as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val b = (owner as Colors)
        val c = (argument as String)
        val a1 = index
        when (item.itemId) {
            R.id.add_to_brand_kit -> {
                // Goes on when the user is logged out or the feature is not restricted; otherwise
                // it shows restriction dialog 3.
                if (isNotLoggedIn() || !isFeatureRestricted()) {
                    if (isLibraryUnlocked()) {
                        // Sends null when paletteId is 0 or below; brandKitPalette must be
                        // non-null here, or !! throws.
                        Event("cmdAddColorToBrandKit", data = a1,
                                alBrandKitPalette = if (b.brandKitPalette!!.paletteId > 0L) b.brandKitPalette else null).post(0L)
                    } else {
                        showFragmentToastRes(b, R.string.upgrade_now_to_unlock_brand_kit)
                        openUpgradeScreen(b.activity, "Add Brand Kit Colors", false, false, 6)
                    }
                } else {
                    b.showRestrictionDialog(3)
                }
            }
            R.id.copy -> {
                // Does nothing when the fragment has no activity.
                b.activity?.let { FragmentArgs.copyToClipboard(it, c) }
            }
            R.id.delete -> {
                val recentColorsIndices = getRecentColors()
                recentColorsIndices.remove(a1)
                // Writes the list back to the user prefs so the removal persists before the
                // in-memory list is updated.
                Prefs.putValue<List<Int>>(userPrefs(), "userPrefsKeyRecentColors", recentColorsIndices, IntegerListTypeToken())
                b.removeAll { it == a1 }
            }
        }
        return true
    }
}
