/*
 * Handles the batched reply that lists each workspace's users during a team refresh. On full
 * success it caches every workspace's users, minus the current user, in Cache.tagCache under the
 * workspace id; otherwise it records an error status. Either way it marks the users step done and
 * reports to TeamActivity.onRefreshStepDone, sharing the Ref flags with the other refresh steps.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.getUserIdInCompany
import com.dorderio.app.utilities.mapObjectsTo
import kotlin.jvm.internal.Ref
import app.model.User
import app.networkcheck.ApiResponse
import org.json.JSONArray

class BatchResultHandler(
    private val activity: TeamActivity,
    private val ids: List<Long>,
    private val workspaceUsersLoaded: Ref.BooleanRef,
    private val sharedWorkspacesLoaded: Ref.BooleanRef,
    private val userPermissionsLoaded: Ref.BooleanRef,
    private val lastErrorStatus: Ref.ObjectRef<Int>
) : (List<ApiResponse<JSONArray>>, ApiResponse<JSONArray>) -> Unit {
    override fun invoke(batchGetRequest: List<ApiResponse<JSONArray>>, wholeResult: ApiResponse<JSONArray>) {
        val currentUserIdInCompany = getUserIdInCompany()

        // Success needs a 207 multi-status reply whose parts are each 200 or 204, so one failing
        // part skips caching for every workspace.
        if (wholeResult.status == 207 && batchGetRequest.all { it.status == 200 || it.status == 204 }) {
            for (response in batchGetRequest) {
                // Users of each workspace are cached under that workspace's id
                val id = ids[batchGetRequest.indexOf(response)]

                // Responses line up with ids by position, so ids must be in request order; a null
                // result caches an empty list.
                val users = response.result?.let { array ->
                    val list = ArrayList<User>()
                    array.mapObjectsTo(list, WorkspaceUserMapper(id))
                    list
                }
                users?.removeAll(CurrentUserFilter(currentUserIdInCompany))
                Cache.tagCache[id] = users ?: ArrayList()
            }
        } else {
            // The first failing part wins over the whole status: parts [200, 404] give 404, while
            // a whole 500 with all parts 200 gives 500.
            lastErrorStatus.element = batchGetRequest.firstOrNull { it.status != 200 && it.status != 204 }?.status ?: wholeResult.status
        }

        // Set even on error so the refresh can still finish.
        workspaceUsersLoaded.element = true
        TeamActivity.onRefreshStepDone(activity, sharedWorkspacesLoaded, workspaceUsersLoaded, userPermissionsLoaded, lastErrorStatus)
    }
}
