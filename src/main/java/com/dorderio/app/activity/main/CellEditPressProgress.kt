/*
 * Starts the progress UI for a cell edit. It sets the shared flag so that CellEditPressResult
 * knows to close the dialog, and it shows a downloading message when a network call is given,
 * otherwise a processing one.
 */
package com.dorderio.app.activity.main

import app.listeners3.HeavyProcessingDismissListener
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

internal class CellEditPressProgress(val heavyProcessing: Ref.BooleanRef, val projects: Projects) : (Call?) -> Unit {
    override fun invoke(task: Call?) {
        heavyProcessing.element = true
        projects.showProgressDialog(R.string.this_may_take_a_while, if (task != null) R.string.downloading_file else R.string.processing)
        projects.progressDialog?.setOnDismissListener(HeavyProcessingDismissListener(heavyProcessing, task, 0))
    }
}
