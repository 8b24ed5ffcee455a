/*
 * Decides whether the print entry is shown, from micro-app formats or the account tier.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.isFreeAccount
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.usesMicroApps

object PrintVisible : () -> Boolean {
    override fun invoke(): Boolean {
        return if (usesMicroApps)
            // Also true when no micro app is set.
            microApp?.hasPrintableFormats != false
        else
            !isFreeAccount
    }
}
