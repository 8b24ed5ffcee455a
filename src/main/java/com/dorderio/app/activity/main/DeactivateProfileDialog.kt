/*
 * Adds the deactivation alert's buttons: the positive one runs DeactivateProfileConfirm for this
 * activity, and the negative one does nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

class DeactivateProfileDialog(private val activity: SettingsActivity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(b: AlertBuilder<*>) {
        with(b) {
            positiveButton(R.string.deactivate_action, DeactivateProfileConfirm(activity))
            negativeButton(android.R.string.cancel, DeactivateProfileCancel)
        }
    }
}
