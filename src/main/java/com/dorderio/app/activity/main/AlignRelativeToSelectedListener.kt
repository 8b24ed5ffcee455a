/*
 * Reacts to a spinner choice of what objects are aligned relative to by storing the chosen
 * AlignRelativeTo in a ref shared with AlignmentClickListener, and re-runs the alignment only if
 * an alignment has already been picked.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.AdapterView
import com.dorderio.app.activity.main.DesignEditorActivity.AlignRelativeTo
import com.dorderio.app.activity.main.DesignEditorActivity.Alignment
import kotlin.jvm.internal.Ref

class AlignRelativeToSelectedListener(
    private val activity: DesignEditorActivity,
    private val marginRef: Ref.IntRef,
    private val relativeToRef: Ref.ObjectRef<AlignRelativeTo>,
    private val alignmentRef: Ref.ObjectRef<Alignment?>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, index: Int, id: Long) {
        // The item index is used directly as an enum ordinal, so the spinner entries must be in
        // the same order as AlignRelativeTo.values().
        relativeToRef.element = AlignRelativeTo.values()[index]

        alignmentRef.element?.let { alignment ->
            activity.alignObjects(alignment, relativeToRef.element, marginRef.element)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
