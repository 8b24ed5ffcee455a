/*
 * Retry-button handler for the create-project retry dialog. It shows the progress indicator again
 * and starts the external ping. All creation arguments go to CreateProjectConnectionCheck, so the
 * request can be rebuilt unchanged if the connection checks pass.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pingExternal
import org.json.JSONObject

class CreateProjectRetryClick(
        private val templates: Templates,
        private val reason: String,
        private val position: Int,
        private val templateId: Long?,
        private val formatId: Long,
        private val premium: Boolean,
        private val usingCredit: Int,
        private val joParams: JSONObject,
        private val action: (Project?, String, Long) -> Unit
) : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        templates.showProgress(View.VISIBLE)
        templates.activity?.pingExternal(CreateProjectConnectionCheck(templates, reason, position, templateId, formatId, premium, usingCredit, joParams, action))
    }
}
