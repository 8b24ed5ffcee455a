/*
 * Adds the subscription alert's buttons: Keep does nothing, and Downgrade launches the downgrade
 * screen through IabDowngrade.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import org.jetbrains.anko.AlertBuilder

class IabSubscriptionDialog(private val activity: SettingsActivity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(b: AlertBuilder<*>) {
        b.positiveButton(R.string.keep, IabKeep)
        b.negativeButton(R.string.downgrade, IabDowngrade(activity))
    }
}
