/*
 * Handles the credit balance fetched after a 402 response for a premium template. A null balance
 * shows a load error. A balance below the cost logs an exception and shows a failure toast. With
 * enough credits, the first failure for a template records it in startId and refreshes the list,
 * and a repeat failure logs and shows a contact-error dialog.
 */
package com.dorderio.app.fragments

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showLoadError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.util.toJsonString
import app.util.ThemeUtils
import logging.setException
import org.json.JSONObject

class CreateProjectCreditsCheck(
        private val templates: Templates,
        private val usingCredit: Int,
        private val response: ApiResponse<JSONObject>,
        private val templateId: Long?,
        private val position: Int
) : Function1<Int?, Unit> {
    override fun invoke(credits: Int?) {
        templates.showProgress(View.GONE)
        if (credits == null)
            showLoadError(templates)
        else if (credits < usingCredit) {
            setException(Exception("Create project ${this.response.code} ${this.response.content.toString().toSafeHtmlString()}, not enough credits"))
            templates.showFragmentToast(ThemeUtils.getString(R.string.terrible_failure) + '\n' + ThemeUtils.getString(R.string.please_try_again_soon))
        } else if (templateId != templates.startId && templateId != templates.endId) {
            templates.startId = templateId
            templates.onRefresh()
        } else {
            setException(Exception("Create project ${this.response.code} ${this.response.content.toString().toSafeHtmlString()} with $credits credits for template ${templates.items.getOrNull(position)?.toJsonString()}"))
            templates.activity?.showContactErrorDialog("create_project_${this.response.code}_despite_enough_credits", errorRes = R.string.failed_to_create_project_from_template_please_contact_s)
        }
    }
}
