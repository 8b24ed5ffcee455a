/*
 * Feeds the base RecyclerItemDecoration a title color from the host activity's theme and one
 * margin used both as label offset and divider inset. margin2 is truncated to whole pixels for the
 * divider thickness, and span dividers are off.
 */
package recycler

import android.graphics.Canvas
import android.graphics.RectF
import app.recycler.RecyclerItemDecoration
import app.resource.ColorIds
import app.util.ThemeUtils
import com.dorderio.core.base.recycler.Recycler

/**
 * Dividers of a plain list: rows are separated by [margin2] px lines inset by [margin] px at both
 * ends, and the titles of pinned sections are written at the same inset.
 */
class ListItemDecoration(recycler: Recycler<*>, margin: Float, margin2: Number = 1) : RecyclerItemDecoration(
    recycler,
    ThemeUtils.getColor(ColorIds.title, recycler.hostActivity),
    labelOffsetX = margin,
    dividerInset = margin,
    dividerSize = margin2.toInt(),
    drawSpanDividers = false
) {
    /**
     * A null label draws nothing; rect and position are not used.
     */
    override fun drawLabel(canvas: Canvas, position: Int, rect: RectF, label: String?, left: Float, top: Float) {
        if (label != null)
            canvas.drawText(label, left, top, textPaint)
    }
}
