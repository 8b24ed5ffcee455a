package com.dorderio.app.utilities

import android.content.Context
import app.model.Company
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Event
import com.dorderio.core.util.getToolbarActivity
import org.json.JSONObject

/**
 * The company [companyId] was fetched for a switch: it becomes the active one, [changes] are stored
 * in the user's preferences, and [callback] learns whether the switch worked.
 */
internal class ChangeCompanyCallback(
    private val companyId: Int,
    private val context: Context,
    private val callback: ((Boolean) -> Unit)?,
    private val changes: Array<out Pair<String, Any>>
) : (Company?, ApiResponse<out JSONObject>?) -> Unit {
    override fun invoke(company: Company?, response: ApiResponse<out JSONObject>?) {
        // The progress dialog closes on both the failure and the success path.
        context.getToolbarActivity()?.dismissDialog()

        // On a failed fetch nothing changes: the active company and preferences stay as they were.
        if (company == null) {
            showRequestErrorToast(context)
            callback?.invoke(false)
            return
        }

        setActiveCompany(companyId, false)

        val editor = userPrefs.edit()
        // Types other than Boolean, Int and Long are stored as strings. Reading them back with
        // another SharedPreferences getter throws a ClassCastException.
        for ((key, value) in changes)
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value.toString())
            }
        // apply writes to disk in the background; the new values can be read at once.
        editor.apply()

        // The member's permissions in the company (its tabs and rights) are fetched before the switch is reported
        context.fetchCompanyPermissions(quiet = true, onFailure = ::onSwitched, onSuccess = ::onSwitched)
    }

    /**
     * Failure and success of the permission fetch both end here. The switch is always reported as
     * done, with the event posted before the callback.
     */
    private fun onSwitched() {
        Event("cmdCompanyChanged", number = companyId).post(0L)
        callback?.invoke(true)
    }
}
