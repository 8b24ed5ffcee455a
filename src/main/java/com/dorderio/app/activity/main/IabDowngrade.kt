/*
 * Starts DowngradeActivity for a result with request code 1123 and passes argFromInApp set to
 * true.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.activity.DowngradeActivity
import org.jetbrains.anko.startActivityForResult

class IabDowngrade(private val activity: SettingsActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.startActivityForResult<DowngradeActivity>(1123, "argFromInApp" to true)
    }
}
