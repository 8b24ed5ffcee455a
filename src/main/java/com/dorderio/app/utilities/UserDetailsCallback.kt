/*
 * When a user-details response carries any data, stores the default unit's enum name as
 * paper_measure_unit in the user preferences.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.UnitFilter
import com.dorderio.core.util.enumName
import app.util.putString
import app.networkcheck.ApiResponse

private class UserDetailsCallback(
    private val userPrefs: SharedPreferences,
    private val defaultUnit: UnitFilter
) : (ApiResponse<*>) -> Unit {

    override fun invoke(response: ApiResponse<*>) {
        // Only the presence of data matters; its contents are not read, and a response without
        // data changes nothing.
        if (response.data != null) {
            userPrefs.putString("paper_measure_unit", defaultUnit.enumName)
        }
    }
}
