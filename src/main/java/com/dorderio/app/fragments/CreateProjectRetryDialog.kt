/*
 * Configures the retry alert that CreateProjectResponseHandler builds after a no-connection
 * failure. Retry forwards every creation argument to CreateProjectRetryClick, and Cancel does
 * nothing.
 */
package com.dorderio.app.fragments

import org.jetbrains.anko.AlertBuilder
import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import org.json.JSONObject

class CreateProjectRetryDialog(
        private val templates: Templates,
        private val reason: String,
        private val position: Int,
        private val templateId: Long?,
        private val formatId: Long,
        private val premium: Boolean,
        private val usingCredit: Int,
        private val joParams: JSONObject,
        private val action: (Project?, String, Long) -> Unit
) : Function1<AlertBuilder<*>, Unit> {
    override fun invoke(f: AlertBuilder<*>) {
        f.positiveButton(R.string.retry, CreateProjectRetryClick(templates, reason, position, templateId, formatId, premium, usingCredit, joParams, action))
        f.negativeButton(android.R.string.cancel, CreateProjectCancelClick)
        // The progress indicator stays hidden while the dialog waits for a choice; Retry shows it
        // again.
        templates.showProgress(View.GONE)
    }
}
