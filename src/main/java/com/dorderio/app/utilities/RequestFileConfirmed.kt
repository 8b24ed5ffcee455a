/*
 * Runs on dialog confirmation and asks the fragment to request a file with the stored intent and
 * request code, passing true as the third argument.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment

class RequestFileConfirmed(private val fragment: Fragment, private val intent: Intent, private val requestCode: Int): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.requestFile(intent, requestCode, true)
    }
}
