/*
 * Confirm handler for profile deactivation: it deactivates only, and skips the request while an
 * in-app subscription is active.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

class DeactivateProfileConfirm(private val activity: SettingsActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        with(activity) {
            if (!SettingsActivity.hasActiveIabSubscription(this))
                executeDelete(deactivateOnly = true)
        }
    }
}
