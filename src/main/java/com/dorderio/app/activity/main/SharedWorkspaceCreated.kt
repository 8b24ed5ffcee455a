/*
 * Handles the reply to creating the shared workspace during a team refresh. A returned id is saved
 * in user prefs and the refresh moves on to loading each workspace's users through
 * TeamActivity.loadWorkspaceUsers. Without an id the pref is cleared, the status is recorded as
 * the error, and the users step is marked done as well, so the refresh is reported straight to
 * TeamActivity.onRefreshStepDone.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.workspaceIds
import kotlin.jvm.internal.Ref
import app.networkcheck.ApiResponse
import org.json.JSONObject
import app.util.Prefs

internal class SharedWorkspaceCreated(
    private val activity: TeamActivity,
    private val sharedWorkspacesLoaded: Ref.BooleanRef,
    private val workspaceUsersLoaded: Ref.BooleanRef,
    private val userPermissionsLoaded: Ref.BooleanRef,
    private val lastErrorStatus: Ref.ObjectRef<Int>
) : (ApiResponse<JSONObject?>) -> Unit {
    override fun invoke(createSharedWorkspaceResult: ApiResponse<JSONObject?>) {
        // workspaceId is null only when the reply has no JSON body; a body without an id gives 0.
        createSharedWorkspaceResult.result?.optLong("id").let { workspaceId ->
            if (workspaceId != null)
                Prefs.put(userPrefs(), "prefsKeySharedWorkspaceId", workspaceId)
            else
                Prefs.remove(userPrefs(), "prefsKeySharedWorkspaceId")

            if (workspaceId == null)
                lastErrorStatus.element = createSharedWorkspaceResult.status

            // Both flags are set before either call below, so whichever runs sees this step as
            // finished.
            sharedWorkspacesLoaded.element = true
            workspaceUsersLoaded.element = workspaceId == null

            if (workspaceUsersLoaded.element)
                TeamActivity.onRefreshStepDone(activity, sharedWorkspacesLoaded, workspaceUsersLoaded, userPermissionsLoaded, lastErrorStatus)
            else
                TeamActivity.loadWorkspaceUsers(activity, workspaceIds(), workspaceUsersLoaded, sharedWorkspacesLoaded, userPermissionsLoaded, lastErrorStatus)
        }
    }
}
