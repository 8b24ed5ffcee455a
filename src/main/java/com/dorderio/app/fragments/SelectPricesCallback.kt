/*
 * Receives the price lookup result during template selection. It records failure, whether owned
 * templates changed and that expenses have loaded in the shared Ref flags, then calls
 * Templates.finishSelect. The constructor lists ownedTemplatesHaveChanged before expensesLoaded,
 * unlike SelectCreditCallback.
 */
package com.dorderio.app.fragments

import android.view.View
import kotlin.jvm.internal.Ref
import app.model.DesignFormat as Format
import app.model.Sized
import org.json.JSONObject

internal class SelectPricesCallback(
    private val position: Int,
    private val view: View?,
    private val templates: Templates,
    private val format: Format?,
    private val item: Sized,
    private val error: Ref.BooleanRef,
    private val ownedTemplatesHaveChanged: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef,
    private val restrictions: JSONObject?,
    private val showAutomationPicker: Boolean
) : (Boolean, Boolean) -> Unit {
    override fun invoke(success: Boolean, ownedChanged: Boolean) {
        // Success never clears an error already set by the credit callback.
        if (!success) error.element = true
        // Unlike error, this flag is overwritten on each call.
        ownedTemplatesHaveChanged.element = ownedChanged
        expensesLoaded.element = true
        Templates.finishSelect(position, view, templates, format, item, creditLoaded, expensesLoaded, error, ownedTemplatesHaveChanged, restrictions, showAutomationPicker)
    }
}
