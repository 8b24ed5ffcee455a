/*
 * Reacts to a link-generation ping while the progress dialog shows. It shares one BooleanRef flag
 * with a dismiss listener. The first ping sets the flag and attaches that listener, and later
 * pings re-show a longer "processing" dialog.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import kotlin.jvm.internal.Ref
import app.editor.HeavyProcessingDismissListener
import helpers.isAttached

internal class GeneratingLinkPingCallback(
    private val heavyProcessing: Ref.BooleanRef
) : (VideoParts, String) -> Boolean {
    override fun invoke(recyclerFragment: VideoParts, link: String): Boolean {
        // It returns true only while progress is showing and the fragment is attached, and false
        // otherwise.
        if (recyclerFragment.isProgressShowing && recyclerFragment.isAttached()) {
            if (!heavyProcessing.element) {
                heavyProcessing.element = true
                recyclerFragment.progressDialog?.setOnDismissListener(HeavyProcessingDismissListener(heavyProcessing))
            } else {
                // The dialog is re-shown through runDelayed with zero delay instead of directly
                // inside this call.
                runDelayed(0L) {
                    recyclerFragment.showProgressDialog(R.string.this_may_take_a_while, R.string.processing)
                }
            }

            return true
        } else {
            return false
        }
    }
}
