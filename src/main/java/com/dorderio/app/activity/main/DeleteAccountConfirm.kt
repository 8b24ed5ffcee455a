/*
 * Confirm handler for full account deletion: it passes deactivateOnly false and does nothing while
 * an in-app subscription is active.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

class DeleteAccountConfirm(private val activity: SettingsActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        with(activity) {
            if (!SettingsActivity.hasActiveIabSubscription(this))
                executeDelete(deactivateOnly = false)
        }
    }
}
