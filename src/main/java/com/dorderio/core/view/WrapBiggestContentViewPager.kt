/*
 * A ViewPager whose height is the tallest child's unconstrained height. Each child is measured
 * with the pager's width spec and an unspecified height. The largest positive result becomes an
 * exact height spec for ViewPager's own measure. A child whose measure throws is logged and
 * skipped.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.util.Logger2

class WrapBiggestContentViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount

        var maxChildHeight = 0
        // This keeps the parent's spec when no child reports a positive height, for example when
        // there are no children.
        var hSpecBiggest = heightMeasureSpec

        for (i in 0 until count) {
            val child = getChildAt(i)

            val childMeasuredHeight = try {
                child.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )

                child.measuredHeight
            } catch (t: Throwable) {
                Logger2.e(t, 6)
                // A failing child does not count toward the maximum; the remaining children are
                // still measured.
                continue
            }

            if (childMeasuredHeight > 0 && childMeasuredHeight > maxChildHeight) {
                maxChildHeight = childMeasuredHeight

                try {
                    hSpecBiggest = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
                } catch (t: Throwable) {
                    Logger2.e(t, 6)
                }
            }
        }

        super.onMeasure(widthMeasureSpec, hSpecBiggest)
    }
}
