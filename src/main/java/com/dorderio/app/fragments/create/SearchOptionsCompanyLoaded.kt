/*
 * Handles the company fetch result: a null company sets the shared error flag, the company flag is
 * marked done, and notifyPendingCallbacks then gets the callback and all flags.
 */
package com.dorderio.app.fragments.create

import kotlin.jvm.internal.Ref
import app.model.Company
import app.networkcheck.ApiResponse

class SearchOptionsCompanyLoaded(
    private val callback: (Boolean) -> Unit,
    private val error: Ref.BooleanRef,
    private val companyLoaded: Ref.BooleanRef,
    private val userLicensesLoaded: Ref.BooleanRef,
    private val companyLicensesLoaded: Ref.BooleanRef
) : (Company?, ApiResponse<*>?) -> Unit {
    override fun invoke(company: Company?, apiResponse: ApiResponse<*>?) {
        // The ApiResponse is not read here; only a null company counts as a failure.
        if (company == null)
            error.element = true
        companyLoaded.element = true
        notifyPendingCallbacks(callback, userLicensesLoaded, companyLicensesLoaded, companyLoaded, error)
    }
}
