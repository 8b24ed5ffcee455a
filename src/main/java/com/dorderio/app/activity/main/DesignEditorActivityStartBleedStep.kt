/*
 * Deferred action that moves the design editor to its bleed print step, unless the editor has
 * already animated.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

internal class DesignEditorActivityStartBleedStep(private val activity: DesignEditorActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Skips the bleed step if an animation ran during the delay.
        if (!activity.hasAnimated) activity.startPrintStep(DesignEditorActivity.PrintStep.BLEED, false)
    }
}
