/*
 * Reserves space for and paints the dividers between rows of a linear or grid list, and paints a
 * section header bar above every visible item the recycler marks as pinned. getItemOffsets and
 * onDraw share one row rule: they compute the first item of the next row, and a divider is
 * reserved and drawn only when that item exists and is not pinned, so none appears before a header
 * or after the last row. Subclasses decide only how a header label is rendered, through drawLabel.
 * The paints are set once in the constructor, and the recycler is held weakly.
 */
package app.recycler

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.ColorIds
import app.util.ThemeUtils
import com.dorderio.core.base.recycler.Recycler
import java.lang.ref.WeakReference

/**
 * A labelOffsetX of -1 centres the header label. Any non-negative value is a fixed x position, and
 * other negative values place the label at 0.
 */
abstract class RecyclerItemDecoration(
    recycler: Recycler<*>,
    val textColor: Int,
    val labelOffsetX: Float,
    val dividerInset: Float,
    val dividerSize: Int,
    val drawSpanDividers: Boolean
) : RecyclerView.ItemDecoration() {

    val recyclerRef = WeakReference(recycler)

    @JvmField
    val textPaint = Paint()
    val dividerPaint = Paint()
    val headerRect = RectF()

    init {
        val activity = recycler.hostActivity
        dividerPaint.color = ThemeUtils.getColor(ColorIds.gray1, activity)
        textPaint.color = textColor
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, ThemeUtils.displayMetrics) // 16sp
        textPaint.isAntiAlias = true
    }

    /**
     * This is called once per visible pinned item with the full-width header rect, the section
     * title (which may be null), the computed x start and the text baseline y.
     */
    abstract fun drawLabel(canvas: Canvas, position: Int, rect: RectF, label: String?, left: Float, top: Float)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val recycler = recyclerRef.get() ?: return

        if (dividerSize > 0) {
            val isRtl = ThemeUtils.isRtl()
            // A missing layout manager, or any layout manager that is not a LinearLayoutManager,
            // is treated as vertical.
            val orientation = (recycler.layoutManager as? LinearLayoutManager)?.orientation ?: RecyclerView.VERTICAL
            val isVertical = orientation != RecyclerView.HORIZONTAL

            val n = parent.getChildAdapterPosition(view)
            val i = recycler.toItemPosition(n)

            if (-1 < i && i < recycler.items.size) {
                val maxSpanCount = recycler.spanCount
                val spanIndex = recycler.spanSizeLookup?.getSpanIndex(n, maxSpanCount) ?: 0
                // This is the first item of the next row, assuming one column per item: with
                // spanCount 3, item 7 at span index 1 gives 7 - 1 + 3 = 9.
                val nextSectionIndex = i - spanIndex + maxSpanCount
                if (nextSectionIndex < recycler.items.size && !recycler.isPinned(nextSectionIndex))
                    if (isVertical)
                        outRect.bottom += dividerSize
                    else
                        if (isRtl)
                            outRect.left += dividerSize
                        else
                            outRect.right += dividerSize

                // Span dividers go after every column except the last, across the scroll
                // direction: with spanCount 3, columns 0 and 1 gain extra space and column 2 does
                // not.
                if (drawSpanDividers && recycler.spanSizeLookup != null && spanIndex < maxSpanCount - 1)
                    if (!isVertical)
                        outRect.bottom += dividerSize
                    else
                        if (isRtl)
                            outRect.left += dividerSize
                        else
                            outRect.right += dividerSize
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val recycler = recyclerRef.get() ?: return

        val isRtl = ThemeUtils.isRtl()
        val orientation = (recycler.layoutManager as? LinearLayoutManager)?.orientation ?: RecyclerView.VERTICAL
        val isVertical = orientation != RecyclerView.HORIZONTAL
        val maxSpanCount = recycler.spanCount

        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val n = parent.getChildAdapterPosition(child)
            val i = recycler.toItemPosition(n)

            if (-1 < i && i < recycler.items.size) {
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                // This is the leading edge of the child, including its margin and translation: the
                // right edge in RTL and the left edge otherwise.
                val baseX = child.translationX + if (isRtl)
                    child.right - lp.rightMargin
                else
                    child.left - lp.leftMargin
                val baseY = child.translationY + child.top - lp.topMargin

                if (recycler.isPinned(i)) {
                    val label = recycler.getSectionTitle(i)

                    // The header takes the item's padding height directly above its top margin and
                    // spans the whole canvas width.
                    val barHeight = recycler.getItemPadding(i)
                    headerRect.top = baseY - barHeight
                    headerRect.bottom = headerRect.top + barHeight
                    headerRect.left = 0f
                    headerRect.right = c.width.toFloat()

                    // For example, centring on a canvas 1080 wide with a label measuring 200 gives
                    // left 440.
                    val left = if (labelOffsetX == -1f && label != null)
                        headerRect.width() / 2 - textPaint.measureText(label, 0, label.length) / 2
                    else if (labelOffsetX >= 0f)
                        labelOffsetX
                    else
                        0f

                    // This centres the text vertically, and ascent is negative: with top 100,
                    // height 48, ascent -15 and descent 4, the baseline is 100 + 24 - 2 + 7.5 =
                    // 129.5.
                    val baseline = headerRect.top + headerRect.height() / 2 - textPaint.descent() / 2 - textPaint.ascent() / 2

                    drawLabel(c, i, headerRect, label, left, baseline)
                }

                if (dividerSize > 0) {
                    val spanIndex = recycler.spanSizeLookup?.getSpanIndex(n, maxSpanCount) ?: 0
                    val nextSectionIndex = i - spanIndex + maxSpanCount

                    val childWidth = child.width
                    val childHeight = child.height

                    // Only the first column draws the row divider, because the divider spans the
                    // whole canvas minus dividerInset at each end.
                    if (spanIndex == 0 && nextSectionIndex < recycler.items.size && !recycler.isPinned(nextSectionIndex)) {
                        if (isVertical)
                            c.drawRect(dividerInset, baseY + childHeight, c.width - dividerInset, baseY + childHeight + dividerSize, dividerPaint)
                        else
                            if (isRtl)
                                c.drawRect(baseX - childWidth - dividerSize, dividerInset, baseX - childWidth, c.height - dividerInset, dividerPaint)
                            else
                                c.drawRect(baseX + childWidth, dividerInset, baseX + childWidth + dividerSize, c.height - dividerInset, dividerPaint)
                    }

                    // Span dividers are shortened at each end by the larger of inset and
                    // thickness, e.g. inset 16 and size 1 trim 16 px from each end.
                    val d = maxOf(dividerInset, dividerSize.toFloat())

                    if (drawSpanDividers && recycler.spanSizeLookup != null && spanIndex < maxSpanCount - 1)
                        if (isVertical && isRtl)
                            c.drawRect(baseX - childWidth - dividerSize, baseY + d, baseX - childWidth, baseY + childHeight - d, dividerPaint)
                        else if (isVertical)
                            c.drawRect(baseX + childWidth, baseY + d, baseX + childWidth + dividerSize, baseY + childHeight - d, dividerPaint)
                        else if (isRtl)
                            c.drawRect(baseX - childWidth + d, baseY + childHeight, baseX - d, baseY + childHeight + dividerSize, dividerPaint)
                        else
                            c.drawRect(baseX + d, baseY + childHeight, baseX + childWidth - d, baseY + childHeight + dividerSize, dividerPaint)
                }
            }
        }
    }
}
