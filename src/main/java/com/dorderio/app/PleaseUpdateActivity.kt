/*
 * Blocks the user with an update prompt. "Update now" opens the store listing, "later" only closes
 * the prompt, and any dismissal finishes the activity.
 */
package com.dorderio.app

import android.os.Bundle
import com.dorderio.app.utilities.openPlayStore
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog

class PleaseUpdateActivity : ContainerActivity() {

    override val toolbarMode get() = ToolbarMode.NO_TOOLBAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        alertCompat(R.string.this_feature_requires_a_newer_version_of_the_app_please_update_before_continuing, null) {
            positiveButton(R.string.update_now) {
                openPlayStore()
            }

            negativeButton(R.string.update_later) { }
        }.showAlertDialog()?.apply {
            // Tapping outside cannot close the prompt, so it closes only through its buttons or
            // back.
            setCanceledOnTouchOutside(false)
            setOnDismissListener { finish() }
        }
    }
}
