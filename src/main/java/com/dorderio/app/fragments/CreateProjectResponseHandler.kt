/*
 * Processes the server response to a create-project-from-template request. A 201 with a body
 * updates stored credits for credit-paid premium use, then parses and caches the project and hands
 * it to action while the screen is in front. A 402 for a known template leads to the subscription
 * gate, a credit-balance check, a one-time list refresh or a contact-error dialog. Other failures
 * are logged, unless the online-check toast handles them, and lead to a contact dialog or a retry
 * dialog.
 */
package com.dorderio.app.fragments

import org.jetbrains.anko.AlertBuilder
import android.view.View
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.fetchCreditBalance
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.showSubscriptionGate
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toJsonString
import app.util.ThemeUtils
import base.getInt
import com.dorderio.app.utilities.getPrefs
import common.put
import app.resources.EnvironmentConfig
import com.dorderio.core.util.logError
import logging.setException
import org.json.JSONObject
import ui.isActive
import com.dorderio.core.util.toolbarActivity
import java.net.HttpURLConnection
import kotlin.math.max

class CreateProjectResponseHandler(
    private val premium: Boolean,
    private val usingCredit: Int,
    private val templateId: Long?,
    private val templates: Templates,
    private val position: Int,
    private val folderId: Long,
    private val action: (Project?, String, Long) -> Unit,
    private val wasSubscribed: Boolean,
    private val joParams: JSONObject,
    private val formatId: Long
) : Function1<ApiResponse<JSONObject>, Unit> {
    override fun invoke(response: ApiResponse<JSONObject>) {
        if (response.code == HttpURLConnection.HTTP_CREATED && response.content != null) {
            // Only credit-paid premium creations with a non-null templateId touch the stored
            // balance. The decrement is local and clamped at zero: balance 3 with cost 5 stores 0.
            // A credit-changed event is then posted.
            if (premium && usingCredit > 0) {
                templateId?.let {
                    Cache.listeners.add(it)
                    templates.scrollToDataItem(position)
                    getPrefs(null).put("prefsKeyCredit", max(0, getPrefs(null).getInt("prefsKeyCredit") - usingCredit))
                    Event("cmdNotifyCreditChanged").post(0L)
                }
            }

            // getString throws JSONException if the body lacks encoded_id, so a 201 without it
            // ends this handler with an exception.
            val projectId = (response.content as JSONObject).getString("encoded_id")

            val project = (response.content as JSONObject).parseProject()
            project?.prepare()
            // The raw response is cached as JSON under this design's URL and the project is added
            // to the project cache with folderId, so both are stored even if action is not called
            // below.
            if (project != null) {
                (EnvironmentConfig.getApiUrl() + "brand/companies/${getCompanyId()}/designs/$projectId").putCachedJson(response.content as JSONObject)
                templates.activity.addProjectToCache(project, folderId, false, true)
            }

            // action runs only when the fragment is active and its toolbar activity is resumed;
            // otherwise the created project stays cached but is not passed on.
            if (templates.isActive) {
                templates.toolbarActivity?.let { activity ->
                    if (activity.isResumed)
                        action(project, projectId, folderId)
                }
            }
            templates.showProgress(View.GONE)
        } else if (templateId != null && response.code == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
            // The subscription gate applies only to premium templates when wasSubscribed is set,
            // and its callback rechecks the subscription.
            if (wasSubscribed && premium) {
                templates.activity.showSubscriptionGate(callback = CreateProjectSubscriptionCheck(templates, response, position))
            } else if (premium) {
                templates.activity?.fetchCreditBalance(CreateProjectCreditsCheck(templates, usingCredit, response, templateId, position))
            } else if (templateId != templates.startId && templateId != templates.endId) {
                templates.showProgress(View.GONE)
                setException(Exception("Create project ${response.code} ${response.content.toString().toSafeHtmlString()}"))
                templates.startId = templateId
                templates.onRefresh()
            } else {
                templates.showProgress(View.GONE)
                setException(Exception("Create project ${response.code} ${response.content.toString().toSafeHtmlString()} for free template ${templates.items.getOrNull(position)?.toJsonString()}"))
                templates.activity?.showContactErrorDialog("create_project_${response.code}_for_free_template", errorRes = R.string.failed_to_create_project_from_template_please_contact_s)
            }
        } else if (!templates.activity.showOnlineCheckToast()) {
            val isTimeout = response.noConnection
            val reason = "create_project_${response.code}"
            logError(Exception("Could not create project with template $joParams: ${response.code} - ${response.content.toString().toSafeHtmlString()}"), if (isTimeout) 5 else 6)

            // CreateProjectPingResult sets pending, so a no-connection failure after a retry ping
            // gets a contact dialog instead of yet another retry dialog.
            if (response.noConnection && templates.pending) {
                templates.showProgress(View.GONE)
                templates.activity?.showSuggestContactDialog(reason, ThemeUtils.getString(R.string.please_check_your_connection))
            } else if (response.noConnection) {
                // The dialog builder hides the progress, and its Retry button restarts the ping
                // chain with the same arguments.
                templates.alertCompatCustom(
                    R.string.please_check_your_internet_connection_and_try_again,
                    configBuilder = CreateProjectRetryDialog(templates, reason, position, templateId, formatId, premium, usingCredit, joParams, action)
                ).showAlertDialog()
            } else {
                templates.showProgress(View.GONE)
                templates.activity?.showContactErrorDialog(reason, errorRes = R.string.failed_to_create_project_from_template_please_contact_s)
            }
        } else {
            templates.showProgress(View.GONE)
        }
    }
}
