package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import kotlin.jvm.internal.Ref

/**
 * Adds each visited element's rotation into a shared FloatRef, so the caller gets their sum.
 */
class CumulativeRotationStep(private val rotation: Ref.FloatRef) : (EditorElement) -> Unit {
    override fun invoke(elementSequence: EditorElement) {
        rotation.element += elementSequence.rotation
    }
}
