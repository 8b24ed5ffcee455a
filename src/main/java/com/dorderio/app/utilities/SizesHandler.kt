/*
 * Completion callback for the sizes step. A false result sets the shared error flag, and in either
 * case sizesLoaded is set under the lock shared with the other handlers before
 * finishFetchCampaignsFormatsSizesExpenses is called.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import app.model.DesignFormat
import app.model.FormatGroup
import kotlin.jvm.internal.Ref

/** Handles the sizes result in `fetchCampaignsFormatsSizesExpenses`. */
internal class SizesHandler(
    private val context: Context?,
    private val campaignFormats: LongSparseArray<MutableList<DesignFormat>>,
    private val companyId: String,
    private val currentCompanyId: String?,
    private val devSuffix: String,
    private val originalFormats: String,
    private val callback: ((first: Boolean, second: Boolean) -> Unit)?,
    private val error: Ref.BooleanRef,
    private val sizesLoaded: Ref.BooleanRef,
    private val campaignsLoaded: Ref.BooleanRef,
    private val formatsLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val unitFilterLoaded: Ref.BooleanRef,
    private val campaigns: Ref.ObjectRef<List<FormatGroup>>,
    private val isCompanyFlow: Boolean,
    private val ifChanged: Boolean,
) : ((Boolean) -> Unit) {
    override fun invoke(finished: Boolean) {
        // The error flag is only ever set to true here and never cleared, so a failure already
        // recorded by another handler is kept.
        if (!finished)
            error.element = true

        synchronized(callback ?: context ?: companyId) {
            // Set even after a failure, so the step is marked done whether or not it succeeded.
            sizesLoaded.element = true
            finishFetchCampaignsFormatsSizesExpenses(
                context,
                campaignFormats,
                currentCompanyId,
                devSuffix,
                companyId,
                originalFormats,
                callback,
                campaignsLoaded,
                formatsLoaded,
                sizesLoaded,
                expensesLoaded,
                unitFilterLoaded,
                error,
                campaigns,
                isCompanyFlow,
                ifChanged
            )
        }
    }
}
