/*
 * Handles the subscription-gate callback after a 402 for a premium template when wasSubscribed was
 * set. A false result shows a load error. If the user is still subscribed, the 402 is logged with
 * the template's JSON and a contact-error dialog appears. Otherwise a no-subscription toast and an
 * upsell are shown.
 */
package com.dorderio.app.fragments

import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showLoadError
import com.dorderio.app.utilities.showUpsell
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toJsonString
import logging.setException
import org.json.JSONObject

class CreateProjectSubscriptionCheck(
        private val templates: Templates,
        private val response: ApiResponse<JSONObject>,
        private val position: Int
) : Function1<Boolean, Unit> {
    /**
     * The parameter shadows the response field; this.response still refers to the original 402
     * response used in the log messages.
     */
    override fun invoke(response: Boolean) {
        templates.showProgress(View.GONE)
        if (!response)
            showLoadError(templates)
        else if (isSubscribed) {
            setException(Exception("Create project ${this.response.code} ${this.response.content.toString().toSafeHtmlString()} while subscribed for template ${templates.items.getOrNull(position)?.toJsonString()}"))
            templates.activity?.showContactErrorDialog("create_project_${this.response.code}_despite_subscription", errorRes = R.string.failed_to_create_project_from_template_please_contact_s)
        } else {
            templates.showFragmentToastRes(R.string.you_have_no_active_subscriptions)
            templates.activity.showUpsell("Pick premium template")
        }
    }
}
