package com.dorderio.app.utilities

import uiutil.AlertCompatManager

/**
 * The alert is given an OK button alone, which just dismisses it.
 */
object AddedToBrandKitAlert : (AlertCompatManager) -> Unit {
    override fun invoke(alert: AlertCompatManager) {
        alert.positiveButton(android.R.string.ok, AddedToBrandKitOkListener)
    }
}
