/*
 * Handles a tap on one alignment option by recording it in the alignment ref that
 * AlignRelativeToSelectedListener reads, highlighting it and applying it at once with the current
 * relative-to and margin values.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorderio.app.activity.main.DesignEditorActivity.AlignRelativeTo
import com.dorderio.app.activity.main.DesignEditorActivity.Alignment
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref
import ui.setImageTint
import app.util.ThemeUtils

class AlignmentClickListener(
    private val alignmentRef: Ref.ObjectRef<Alignment?>,
    private val alignment: Alignment,
    private val llAlignment: ViewGroup,
    private val activity: DesignEditorActivity,
    private val relativeToRef: Ref.ObjectRef<AlignRelativeTo>,
    private val marginRef: Ref.IntRef
) : View.OnClickListener {

    override fun onClick(view: View) {
        alignmentRef.element = alignment

        // Each child of llAlignment must be a ViewGroup whose first child is an ImageView, or the
        // casts throw; the child whose id equals alignment.viewId gets the accent tint and every
        // other child gets the inactive color.
        repeat(llAlignment.childCount) {
            val vg = llAlignment.getChildAt(it) as ViewGroup

            (vg.getChildAt(0) as ImageView).setImageTint(
                if (vg.id == alignment.viewId) ThemeUtils.getDefaultAccentColor(activity)
                else ThemeUtils.getColor(R.color.iconInactive, activity)
            )
        }

        activity.alignObjects(alignment, relativeToRef.element, marginRef.element)
    }
}
