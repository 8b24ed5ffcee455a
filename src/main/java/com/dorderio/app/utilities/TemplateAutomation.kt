/*
 * Stores auto-created design requests as a JSON list in prefs. Every read drops requests older
 * than ten minutes, saves the shorter list and posts a project refresh. The add-or-update and
 * remove methods each load through that expiry, change the list and write it back while holding a
 * lock on this object.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event
import com.google.gson.reflect.TypeToken
import app.model.PendingDesignRequest
import com.dorderio.core.util.getObject
import com.dorderio.app.utilities.getPrefs
import com.dorderio.core.util.putJson
import app.billing2.PendingDesignRequestListTypeToken

object TemplateAutomation {
    /** Returns the list of pending designs, dropping and saving away requests created ten minutes ago or earlier **/
    fun loadPendingDesigns(): List<PendingDesignRequest> {
        var pendingDesigns: List<PendingDesignRequest> = getPrefs(null).getObject(
            "prefsKeyAutoCreatePendingDesigns", object : TypeToken<List<PendingDesignRequest>>() {}
        )
        if (pendingDesigns.isEmpty())
            return emptyList()

        // A request created at time t survives only while t + 600000 is greater than now, so at
        // exactly t + 600000 ms it is dropped.
        val (validAndroidPendings, invalidAnymorePendings) = pendingDesigns.partition { it.creationTs + 600000 > System.currentTimeMillis() }
        var saveChanges = invalidAnymorePendings.isNotEmpty()

        pendingDesigns = validAndroidPendings

        // The prefs write and the refresh event happen only when something expired, so a plain
        // read with nothing old writes nothing.
        if (saveChanges) {
            getPrefs(null).putJson(
                "prefsKeyAutoCreatePendingDesigns", pendingDesigns, object : TypeToken<List<PendingDesignRequest>>() {}
            )

            Event("cmdRefreshProjects").post(0L)
        }

        return pendingDesigns
    }

    fun addOrUpdatePendingDesignRequest(updateRequest: PendingDesignRequest) = synchronized(this) {
        val pendingDesignsRequests = ArrayList(loadPendingDesigns())

        // requestId is the key: an existing request with that id is replaced, otherwise the new
        // one is added.
        pendingDesignsRequests.addOrReplace(updateRequest) { it.requestId == updateRequest.requestId }

        getPrefs(null).putJson("prefsKeyAutoCreatePendingDesigns", pendingDesignsRequests, PendingDesignRequestListTypeToken())
    }

    fun removePendingDesignRequest(idToRemove: String) = synchronized(this) {
        val pendingDesigns = loadPendingDesigns().toMutableList()

        // The list is saved only when removeAll actually removed an entry, and the method returns
        // that result.
        pendingDesigns.removeAll { it.requestId == idToRemove }.also { removed ->
            if (removed)
                getPrefs(null).putJson("prefsKeyAutoCreatePendingDesigns", pendingDesigns, PendingDesignsTypeToken())
        }
    }
}
