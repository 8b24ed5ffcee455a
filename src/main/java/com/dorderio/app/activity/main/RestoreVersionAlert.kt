/*
 * Builds the restore prompt's buttons: restore runs RestoreVersionClick with the loaded SVG, and
 * discard runs DiscardVersionClick. Both activity references are passed through, because
 * RestoreVersionClick counts on one and scripts the other's web view.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import app.model.DesignPage
import org.jetbrains.anko.AlertBuilder

internal class RestoreVersionAlert(
    private val version: Int,
    private val activity: DesignEditorActivity,
    private val webActivity: DesignEditorActivity,
    private val svg: String,
    private val page: DesignPage
) : (AlertBuilder<*>) -> Unit {

    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(R.string.restore_changes, RestoreVersionClick(version, activity, webActivity, svg, page))
        alert.negativeButton(R.string.discard, DiscardVersionClick(version, activity, page))
    }
}
