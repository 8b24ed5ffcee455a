/*
 * Shows a two-line toast, a failure message above a please-try-again line, used when the sign-in
 * before a retried editor call fails.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.iToast
import app.util.ThemeUtils

internal class SafeEditorCallFailureToast(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            iToast(
                this,
                "${ThemeUtils.getString(R.string.terrible_failure)}\n${ThemeUtils.getString(R.string.please_try_again_soon)}"
            )
        }
    }
}
