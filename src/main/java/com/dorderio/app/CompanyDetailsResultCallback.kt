/*
 * Handles a company details result that carries a status code. It stores that code in the shared
 * error holder, marks details as loaded, and lets onCompanyDataLoaded decide whether both company
 * requests are done.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref
import app.networkcheck.ApiResponse

private class CompanyDetailsResultCallback(
    private val errorStatus: Ref.ObjectRef<Int?>,
    private val detailsLoaded: Ref.BooleanRef,
    private val companyLoaded: Ref.BooleanRef,
    private val signIn: SignIn,
    private val companyId: Int
) : (ApiResponse<*>) -> Unit {
    override fun invoke(result: ApiResponse<*>) {
        errorStatus.element = result.statusCode
        detailsLoaded.element = true
        signIn.onCompanyDataLoaded(companyId, detailsLoaded, companyLoaded, errorStatus)
    }
}
