package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import kotlin.jvm.internal.Ref

/**
 * Multiplies each visited element's opacity into a shared FloatRef. Starting from 1f, opacities
 * 0.5 then 0.8 give 0.4.
 */
class MultipliedOpacityStep(private val opacity: Ref.FloatRef) : (EditorElement) -> Unit {
    override fun invoke(elementSequence: EditorElement) {
        opacity.element *= elementSequence.opacity
    }
}
