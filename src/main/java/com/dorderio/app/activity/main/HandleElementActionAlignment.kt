/*
 * Handles a margin change: stores the new margin in the shared reference and, once an alignment is
 * chosen, realigns the objects relative to the chosen target using that margin.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class HandleElementActionAlignment(private val activity: DesignEditorActivity, private val margin: Ref.IntRef, private val alignment: Ref.ObjectRef<DesignEditorActivity.Alignment?>, private val relativeTo: Ref.ObjectRef<DesignEditorActivity.AlignRelativeTo>) : (Int, Boolean) -> Unit {
    override fun invoke(i: Int, finish: Boolean) {
        margin.element = i

        alignment.element?.let { activity.alignObjects(it, relativeTo.element, i) }
    }
}
