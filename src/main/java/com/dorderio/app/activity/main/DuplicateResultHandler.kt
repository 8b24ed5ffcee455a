/*
 * Handles the reply to a project duplication request and strips the selected unsupported pages
 * from the copy. When the reply parses into a project, it caches the design JSON, copies the
 * current title onto the copy, and sends one batch of page DELETE requests. If every deletion
 * succeeds, the same pages are removed locally, the project is cached, and a fresh print screen
 * opens. Otherwise it offers the contact or feedback dialog and deletes the copied design. Each
 * path hides the progress indicator.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.batchApiRequest
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJsonString
import app.resources.EnvironmentConfig
import com.dorderio.core.util.FragmentArgs
import app.networkcheck.ApiResponse
import org.json.JSONObject

internal class DuplicateResultHandler(private val activity: OrderPrintActivity, private val unsupportedSelectedPages: List<Int>) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(duplicateResult: ApiResponse<JSONObject>) {
        // A null result, or one that toProject cannot turn into a project, leads to the failure
        // branch at the bottom.
        val project = duplicateResult.result?.toProject()

        // The cache key is the API base URL plus the design path. The same path is used later to
        // delete the copy if page removal fails.
        if (project != null) {
            "${EnvironmentConfig.getApiUrl()}${
                "brand/companies/%1\$s/designs/%2\$s".format(companyId(), project.remoteId)
            }".putCachedJson(duplicateResult.result)

            project.title = activity.project.title
            project.setCreatedWithoutOpening()

            // Builds one DELETE entry (path, method, null body) per selected index, using the
            // designId of the page at that index in the copy. Indices [1, 3] give two entries, for
            // pages 1 and 3. Every index must lie within project.pages, or the lookup throws.
            batchApiRequest(
                activity,
                unsupportedSelectedPages
                    .mapTo(ArrayList<Triple<String, MethodType, Any?>>()) { pageIndex ->
                        Triple(
                            "business/projects/%1\$s/pages/%2\$s".format(
                                project.remoteId,
                                project.pages[pageIndex].designId
                            ),
                            MethodType.DELETE,
                            null
                        )
                    }
            ) { batchDeleteResults, wholeResult ->
                // 207 (multi-status) means every page deletion reported its own result
                if (wholeResult.status != 207) {
                    // With no connection, a toast is shown and the activity finishes without a
                    // dialog.
                    if (wholeResult.noConnection)
                        activity.showToastRes(R.string.please_check_your_connection).also { activity.finish() }
                    else {
                        activity.showSuggestContactDialog(
                            onIgnore = { activity.finish() },
                            callback2 = {
                                activity.showFeedbackForm {
                                    // The reason carries the overall status, so a 500 reply gives
                                    // "print_pages_auto_fix_delete_500".
                                    it.put("reason", "print_pages_auto_fix_delete_${wholeResult.status}")
                                        .put("http_result", wholeResult.result)
                                }
                            }
                        )
                    }

                    // Asks the server to delete the copied design. The empty callback ignores the
                    // outcome.
                    FirestarterK<Any?>(
                        activity,
                        "brand/companies/%1\$s/designs/%2\$s".format(companyId(), project.remoteId),
                        null,
                        EnvironmentConfig.getApiUrl(),
                        false,
                        false,
                        MethodType.DELETE,
                        false,
                        false,
                        false,
                        false,
                        null
                    ) { _ ->
                    }
                } else {
                    // Each per-page body must have status "success". An empty list counts as all
                    // succeeded.
                    val allSucceeded = batchDeleteResults.all { (it.result as? JSONObject)?.optString("status") == "success" }
                    if (allSucceeded) {
                        // Remove from the highest index down so the remaining indices stay valid
                        val selectedPagesDescending = unsupportedSelectedPages.sortedWith(reverseOrder())
                        // Indices [1, 3] are removed as 3 then 1. Removing 1 first would shift the
                        // old page 3 to index 2.
                        selectedPagesDescending.forEach { project.pages.removeAt(it) }
                        activity.addProjectToCache(project, project.folderId, false, true)

                        // Reopens the print screen with the trimmed project and every remaining
                        // page selected. A five-page result passes [0, 1, 2, 3, 4].
                        FragmentArgs.startActivity(
                            activity,
                            OrderPrintActivity::class.java,
                            arrayOf(
                                "argProject" to project.toJsonString(),
                                "argPrintPages" to project.pages.indices.toList().toIntArray()
                            )
                        )
                        activity.finish()
                    } else {
                        // If showOnlineCheckToast returns true, the activity just finishes;
                        // otherwise the contact dialog is offered.
                        if (!activity.showOnlineCheckToast()) {
                            activity.showSuggestContactDialog(
                                onIgnore = { activity.finish() },
                                callback2 = {
                                    activity.showFeedbackForm {
                                        // Reports the status of the first non-successful deletion.
                                        // Because allSucceeded was false, such an entry exists and
                                        // first does not throw.
                                        it.put(
                                            "reason",
                                            "print_pages_auto_fix_delete_${batchDeleteResults.first { (it.result as? JSONObject)?.optString("status") != "success" }.status}"
                                        )
                                            .put("http_result", wholeResult.result)
                                    }
                                }
                            )
                        } else
                            activity.finish()

                        // Same deletion of the copied design as in the non-207 branch, with its
                        // result ignored.
                        FirestarterK<Any?>(
                            activity,
                            "brand/companies/%1\$s/designs/%2\$s".format(companyId(), project.remoteId),
                            null,
                            EnvironmentConfig.getApiUrl(),
                            false,
                            false,
                            MethodType.DELETE,
                            false,
                            false,
                            false,
                            false,
                            null
                        ) { _ ->
                        }
                    }
                }

                // Runs after both branches of the batch callback.
                activity.setProgressVisibility(View.GONE)
            }
        } else {
            // Duplication failed, so nothing else is pending and the progress can be hidden at
            // once.
            activity.setProgressVisibility(View.GONE)

            if (!activity.showOnlineCheckToast()) {
                activity.showSuggestContactDialog(
                    onIgnore = { activity.finish() },
                    callback2 = {
                        activity.showFeedbackForm {
                            // The reason embeds the duplication request's own status, not a page
                            // deletion status.
                            it.put("reason", "print_pages_auto_fix_duplicate_${duplicateResult.status}")
                                .put("http_result", duplicateResult.result)
                        }
                    }
                )
            } else
                activity.finish()
        }
    }
}
