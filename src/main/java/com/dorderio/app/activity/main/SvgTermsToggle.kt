/*
 * Writes the checkbox state into the shared flag that the confirmation action reads.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class SvgTermsToggle(private val acceptedSvgTerms: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        acceptedSvgTerms.element = isChecked
    }
}
