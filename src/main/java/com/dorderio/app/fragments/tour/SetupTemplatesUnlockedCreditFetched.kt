/*
 * Receives the fetched credit for SetupTemplatesUnlocked and decides how to show it. When the
 * available actions are not yet in preferences, it chains into
 * SetupTemplatesUnlockedActionsFetched, which shows the credit once they arrive.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.showConnectionError
import com.dorderio.app.utilities.fetchAvailableActions
import app.model.ItemListTypeToken
import app.search.FragmentUtils
import app.util.Prefs

internal class SetupTemplatesUnlockedCreditFetched(
    private val fragment: SetupTemplatesUnlocked
) : (Int?) -> Unit {

    override fun invoke(credit: Int?) {
        // Both callbacks need a non-null credit. If the available actions are already cached, the
        // credit is shown at once; otherwise they are fetched first.
        if (credit != null && !Prefs.getJson(Prefs.getPreferences(null), "prefsKeyAvailableActions", ItemListTypeToken()).isEmpty()) {
            fragment.showCredit(credit)
        } else if (credit != null) {
            // With no activity attached, nothing happens here, so neither the credit nor an error
            // is shown.
            fragment.activity?.let { fetchAvailableActions(it, SetupTemplatesUnlockedActionsFetched(fragment, credit)) }
        } else if (FragmentUtils.isAlive(fragment)) {
            fragment.activity.showConnectionError()
        }
    }
}
