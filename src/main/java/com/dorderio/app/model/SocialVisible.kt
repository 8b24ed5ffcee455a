/*
 * Decides whether the social entry is shown; with micro apps it is the opposite of PrintVisible.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.isFreeAccount
import com.dorderio.app.utilities.isPersonalAccount
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.usesMicroApps

object SocialVisible : () -> Boolean {
    override fun invoke(): Boolean {
        return if (usesMicroApps)
            // Shown when no micro app is set or it has no printable formats.
            microApp?.hasPrintableFormats != true
        else
            !isPersonalAccount && !isFreeAccount
    }
}
