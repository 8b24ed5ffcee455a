/*
 * Handles the company fetch result. A null company stores the response status code as the shared
 * error, or 999 when no response is given. In every case it then marks the company as loaded and
 * lets onCompanyDataLoaded check whether both requests are done.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref
import app.model.Company
import app.networkcheck.ApiResponse

private class CompanyResultCallback(
    private val errorStatus: Ref.ObjectRef<Int?>,
    private val companyLoaded: Ref.BooleanRef,
    private val detailsLoaded: Ref.BooleanRef,
    private val signIn: SignIn,
    private val companyId: Int
) : (Company?, ApiResponse<*>?) -> Unit {
    override fun invoke(company: Company?, result: ApiResponse<*>?) {
        if (company == null)
            errorStatus.element = result?.statusCode ?: 999
        companyLoaded.element = true
        signIn.onCompanyDataLoaded(companyId, detailsLoaded, companyLoaded, errorStatus)
    }
}
