/*
 * Opens PdfPasswordActivity for the status's uri, passing the ordinal of its action as the index
 * extra.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.activity.PdfPasswordActivity
import org.jetbrains.anko.startActivity
import app.model.UploadNotification

class PdfPasswordAction(private val status: UploadNotification) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // The non-null assertion throws if the status has no action.
        activity.startActivity<PdfPasswordActivity>(
            "item" to status.uri,
            "index" to status.action!!.ordinal
        )
    }
}
