package com.dorderio.app.fragments.create

import kotlin.jvm.internal.Ref

/**
 * The search options need the user's licences, the workspace licences and the workspace itself:
 * once all three have answered, [callback] learns whether every one of them succeeded.
 */
internal fun notifyPendingCallbacks(
    callback: (Boolean) -> Unit,
    userLicensesLoaded: Ref.BooleanRef,
    companyLicensesLoaded: Ref.BooleanRef,
    companyLoaded: Ref.BooleanRef,
    error: Ref.BooleanRef
) {
    // Called after each answer. It does nothing until all three are set, and any error makes the
    // result false.
    if (userLicensesLoaded.element && companyLicensesLoaded.element && companyLoaded.element)
        callback(!error.element)
}
