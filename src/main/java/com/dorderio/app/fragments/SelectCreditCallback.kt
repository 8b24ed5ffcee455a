/*
 * Receives the credit amount during template selection. It writes the outcome into shared Ref
 * flags that SelectPricesCallback also fills, then calls Templates.finishSelect with both sets of
 * flags.
 */
package com.dorderio.app.fragments

import android.view.View
import kotlin.jvm.internal.Ref
import app.model.DesignFormat as Format
import app.model.Sized
import org.json.JSONObject

internal class SelectCreditCallback(
    private val position: Int,
    private val view: View?,
    private val templates: Templates,
    private val format: Format?,
    private val item: Sized,
    private val error: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val ownedTemplatesHaveChanged: Ref.BooleanRef,
    private val restrictions: JSONObject?,
    private val showAutomationPicker: Boolean
) : (Int?) -> Unit {
    override fun invoke(amount: Int?) {
        // A null amount sets the shared error flag; nothing here clears it, so an earlier error
        // stays set.
        if (amount == null) error.element = true
        creditLoaded.element = true
        Templates.finishSelect(position, view, templates, format, item, creditLoaded, expensesLoaded, error, ownedTemplatesHaveChanged, restrictions, showAutomationPicker)
    }
}
