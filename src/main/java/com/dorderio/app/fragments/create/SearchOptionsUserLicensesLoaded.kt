/*
 * Handles the user-licenses load result: false sets the shared error flag, the user-licenses flag
 * is marked done either way, and notifyPendingCallbacks then gets the callback and all flags.
 */
package com.dorderio.app.fragments.create

import kotlin.jvm.internal.Ref

class SearchOptionsUserLicensesLoaded(
    private val callback: (Boolean) -> Unit,
    private val error: Ref.BooleanRef,
    private val userLicensesLoaded: Ref.BooleanRef,
    private val companyLicensesLoaded: Ref.BooleanRef,
    private val companyLoaded: Ref.BooleanRef
) : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        if (!loaded)
            error.element = true
        userLicensesLoaded.element = true
        notifyPendingCallbacks(callback, userLicensesLoaded, companyLicensesLoaded, companyLoaded, error)
    }
}
