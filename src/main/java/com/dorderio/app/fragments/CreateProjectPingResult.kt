/*
 * Last step of the retry chain: it receives the internal ping result and either retries the
 * creation or stops. It sets templates.pending first, so the response handler answers a further
 * no-connection failure with a contact dialog instead of offering another retry.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import app.util.ThemeUtils
import org.json.JSONObject
import ui.isActive

class CreateProjectPingResult(
        private val templates: Templates,
        private val reason: String,
        private val position: Int,
        private val templateId: Long?,
        private val formatId: Long,
        private val premium: Boolean,
        private val usingCredit: Int,
        private val joParams: JSONObject,
        private val action: (Project?, String, Long) -> Unit
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        templates.pending = true

        if (!result) {
            templates.showProgress(View.GONE)
            templates.activity?.showSuggestContactDialog(reason, ThemeUtils.getString(R.string.please_check_your_connection))
        } else if (templates.isActive)
            // A null projectId becomes an empty string and a null folderId becomes 0, to fit
            // action's non-null parameters.
            templates.createProjectFromTemplate(position, templateId, formatId, premium, usingCredit, joParams) { project, projectId, folderId ->
                action(project, projectId.orEmpty(), folderId ?: 0L)
            }
        else
            templates.showProgress(View.GONE)
    }
}
