/*
 * Sets a grid cell's height from the row height computed for its format and size, with a 10dp top
 * padding and the grid's bottom padding as footer, then raises it to minHeight if needed.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.computeRowHeight
import app.model.DesignFormat as Format
import app.util.ThemeUtils

internal class SetRightCellSizeCallback(
    private val cellView: View,
    private val templates: Templates,
    private val format: Format?,
    private val knownSize: Size?,
    private val minHeight: Int
) : (RecyclerView) -> Unit {
    override fun invoke(grid: RecyclerView) {
        cellView.layoutParams.height = with(templates) {
            // The footer height here is the grid's bottom padding.
            computeRowHeight(calculateCellSize(format, knownSize), grid, paddingTop = ThemeUtils.dpToPxInt(10), footerHeight = grid.paddingBottom).value.toInt()
        }

        // The computed height is a floor-clamped value: with minHeight 120, a computed 90 becomes
        // 120, while 150 is kept.
        if (cellView.layoutParams.height < minHeight)
            cellView.layoutParams.height = minHeight

        // The height is changed in place on the existing layout params, so a new layout pass is
        // requested to apply it.
        cellView.requestLayout()
    }
}
