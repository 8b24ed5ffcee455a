/*
 * Completion callback for the unit filter step. It ignores the response and map it receives, sets
 * unitFilterLoaded under the lock shared with the other handlers, and calls
 * finishFetchCampaignsFormatsSizesExpenses with every shared ref. Nothing here touches error, so a
 * failed unit filter reply never marks the fetch as failed.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import app.model.DesignFormat
import app.model.FormatGroup
import app.networkcheck.ApiResponse
import kotlin.jvm.internal.Ref

/** Handles the unit filter response in `fetchCampaignsFormatsSizesExpenses`. */
internal class UnitFilterHandler(
    private val context: Context?,
    private val campaignFormats: LongSparseArray<MutableList<DesignFormat>>,
    private val companyId: String,
    private val currentCompanyId: String?,
    private val devSuffix: String,
    private val originalFormats: String,
    private val callback: ((first: Boolean, second: Boolean) -> Unit)?,
    private val unitFilterLoaded: Ref.BooleanRef,
    private val campaignsLoaded: Ref.BooleanRef,
    private val formatsLoaded: Ref.BooleanRef,
    private val sizesLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val error: Ref.BooleanRef,
    private val campaigns: Ref.ObjectRef<List<FormatGroup>>,
    private val isCompanyFlow: Boolean,
    private val ifChanged: Boolean,
) : ((ApiResponse<Any>, Map<*, *>?) -> Unit) {
    /**
     * Both arguments are unused, so the status code and body make no difference to the outcome.
     */
    override fun invoke(response: ApiResponse<Any>, map: Map<*, *>?) {
        synchronized(callback ?: context ?: companyId) {
            unitFilterLoaded.element = true
            // Like the other handlers, this passes the refs in the finish function's fixed order
            // rather than this constructor's order, in which unitFilterLoaded comes right after
            // callback.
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
