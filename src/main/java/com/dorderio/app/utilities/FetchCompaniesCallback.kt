/*
 * Turns a companies API response into one call of the completion function with a success flag, the
 * status code and an optional company list. The outcome depends on the status code and on whether
 * the request was for a shared workspace.
 */
package com.dorderio.app.utilities

import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import app.model.Company
import app.networkcheck.ApiResponse
import org.json.JSONArray

internal class FetchCompaniesCallback(
    private val sharedWorkspace: Boolean,
    private val completion: (Boolean, Int, List<Company>?) -> Unit,
    private val endpoint: String
) : (ApiResponse<*>) -> Unit {

    override fun invoke(companies: ApiResponse<*>) {
        Logger2.v("companies: $companies")

        when (companies.code) {
            // The result must be a JSONArray here, or the cast throws.
            200, 204 -> completion(true, companies.code, (companies.result as JSONArray).toCompanies(sharedWorkspace))
            // A 404 is a failure for a shared workspace; otherwise it is logged with the full URL
            // and reported as success, with a list built from an empty JSONArray.
            404 -> {
                if (sharedWorkspace) {
                    completion(false, companies.code, null)
                } else {
                    Logger2.logException(Exception("404 for ${EnvironmentConfig.getApiUrl()}$endpoint"))
                    completion(true, companies.code, JSONArray().toCompanies(false))
                }
            }
            else -> completion(false, companies.code, null)
        }
    }
}
