package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log

/**
 * The RecyclerView of the app's lists. An adapter that changed between a notify call and the next
 * layout makes RecyclerView throw "Inconsistency detected"; here that layout pass is dropped and
 * the next one redraws the list from the adapter as it is then.
 */
open class FixedRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only IndexOutOfBoundsException, the exception RecyclerView throws for an inconsistency, is
     * caught. Any other error still throws.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("FixedRecyclerView", "Layout skipped", e)
            // Cleared so no view holder bound to the old adapter state is reused.
            recycledViewPool.clear()
            // Posted so the new layout is requested after this pass has finished.
            post { requestLayout() }
        }
    }
}
