/*
 * Tints selectable rows: after the children are drawn, each visible child whose view holder is
 * clickable and whose item the recycler reports as selectable gets a translucent rectangle over
 * it. The recycler is held weakly, so once it is collected nothing is drawn.
 */
package app.recycler

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.util.ThemeUtils
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import java.lang.ref.WeakReference

/**
 * The alpha uses the Paint 0–255 scale, so the default 32 lays a wash of about one-eighth opacity
 * of the colour over the row.
 */
class CardBackgroundDecoration(recycler: Recycler<*>, alpha: Int = 32, color: Int = ThemeUtils.getDefaultAccentColor(recycler.hostActivity)) : RecyclerView.ItemDecoration() {

    val recyclerRef = WeakReference(recycler)

    val paint = Paint()
    val cardBounds = RectF()

    init {
        paint.color = color
        paint.alpha = alpha
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val recycler = recyclerRef.get() ?: return

        (0 until parent.childCount).forEach { index ->
            val child = parent.getChildAt(index)
            val i = recycler.toItemPosition(parent.getChildAdapterPosition(child))

            if (i > -1 && i < recycler.items.size) {
                val vh = parent.getChildViewHolder(child) as RecyclerViewHolder<*>

                if (vh.clickable && recycler.isItemSelectable(i)) {
                    var radius = 0f
                    cardBounds.set(0f, 0f, 0f, 0f)
                    cardBounds.left += child.left
                    // Starting from a zeroed rect, the bounds equal the child's layout box shifted
                    // vertically by translationY only; e.g. left 0, top 200, width 1080, height
                    // 150 and translationY -20 give 0, 180, 1080, 330.
                    cardBounds.right = child.width + child.left - cardBounds.right
                    cardBounds.top += child.translationY + child.top
                    cardBounds.bottom = child.translationY + child.top + child.height - cardBounds.bottom
                    // CardViews supply their own corner radius; any other view is handed to
                    // onSelectedViewDrawn and gets a square rectangle.
                    if (child is CardView) {
                        radius = child.radius
                    } else {
                        recycler.onSelectedViewDrawn(child)
                    }
                    if (radius > 0f)
                        c.drawRoundRect(cardBounds, radius, radius, paint)
                    else
                        c.drawRect(cardBounds, paint)
                }
            }
        }
    }
}
