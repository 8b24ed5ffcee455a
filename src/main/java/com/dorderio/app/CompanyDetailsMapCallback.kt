/*
 * Handles the map-shaped company details response by marking details as loaded. It then lets
 * onCompanyDataLoaded check whether both company requests have finished. The response and the map
 * themselves are ignored.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref
import app.networkcheck.ApiResponse

private class CompanyDetailsMapCallback(
    private val detailsLoaded: Ref.BooleanRef,
    private val companyLoaded: Ref.BooleanRef,
    private val errorStatus: Ref.ObjectRef<Int?>,
    private val signIn: SignIn,
    private val companyId: Int
) : (ApiResponse<*>, Map<*, *>?) -> Unit {
    override fun invoke(result: ApiResponse<*>, map: Map<*, *>?) {
        detailsLoaded.element = true
        signIn.onCompanyDataLoaded(companyId, detailsLoaded, companyLoaded, errorStatus)
    }
}
