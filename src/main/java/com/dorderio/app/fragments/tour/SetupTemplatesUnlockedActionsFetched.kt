/*
 * Callback of fetchAvailableActions for SetupTemplatesUnlocked: on success it shows the credit
 * held in it, on failure a connection error on the fragment's activity.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.showConnectionError

internal class SetupTemplatesUnlockedActionsFetched(
    private val fragment: SetupTemplatesUnlocked,
    private val it: Int
) : (Boolean) -> Unit {

    /**
     * The credit is shown only after the available actions have been fetched successfully.
     */
    override fun invoke(ok: Boolean) {
        if (ok)
            fragment.showCredit(it)
        else
            fragment.activity.showConnectionError()
    }
}
