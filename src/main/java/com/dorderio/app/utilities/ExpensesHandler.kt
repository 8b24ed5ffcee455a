/*
 * Completion callback for the expenses step. It ignores both values it receives and only marks
 * expensesLoaded under the shared lock before calling finishFetchCampaignsFormatsSizesExpenses, so
 * an expenses result never sets the error flag.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import app.model.DesignFormat
import app.model.FormatGroup
import kotlin.jvm.internal.Ref

/** Handles the expenses result in `fetchCampaignsFormatsSizesExpenses`. */
internal class ExpensesHandler(
    private val context: Context?,
    private val campaignFormats: LongSparseArray<MutableList<DesignFormat>>,
    private val companyId: String,
    private val currentCompanyId: String?,
    private val devSuffix: String,
    private val originalFormats: String,
    private val callback: ((first: Boolean, second: Boolean) -> Unit)?,
    private val expensesLoaded: Ref.BooleanRef,
    private val campaignsLoaded: Ref.BooleanRef,
    private val formatsLoaded: Ref.BooleanRef,
    private val sizesLoaded: Ref.BooleanRef,
    private val unitFilterLoaded: Ref.BooleanRef,
    private val error: Ref.BooleanRef,
    private val campaigns: Ref.ObjectRef<List<FormatGroup>>,
    private val isCompanyFlow: Boolean,
    private val ifChanged: Boolean,
) : ((Boolean, Boolean) -> Unit) {
    /**
     * first and second are unused, so any completion, successful or not, counts as loaded.
     */
    override fun invoke(first: Boolean, second: Boolean) {
        synchronized(callback ?: context ?: companyId) {
            expensesLoaded.element = true
            // The constructor takes expensesLoaded before campaignsLoaded and takes error near the
            // end, but this call uses its own fixed order. Code that builds this handler
            // positionally must follow the constructor's order.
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
