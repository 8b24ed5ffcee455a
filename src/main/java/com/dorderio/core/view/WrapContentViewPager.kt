/*
 * A ViewPager whose height follows the currently selected page. The inner listener records each
 * newly selected position and requests a layout. onMeasure then gets that page from the adapter
 * and measures it with an unspecified height. The resulting height is passed as an exact spec to
 * ViewPager's measure. onMeasuredListener fires on each pass whose final height spec has a
 * positive size.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.util.Logger2

class WrapContentViewPager : ViewPager {
    constructor(context: Context) : super(context) {
        addOnPageChangeListener(PageChangeListener())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnPageChangeListener(PageChangeListener())
    }

    /**
     * This starts at 0, so the first page decides the height until a page is selected; only
     * PageChangeListener changes it.
     */
    private var selectedPosition = 0

    inner class PageChangeListener : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // no op
        }

        override fun onPageSelected(position: Int) {
            selectedPosition = position
            // Without this call the pager keeps the previous page's height until another layout
            // pass happens.
            requestLayout()
        }

        override fun onPageScrollStateChanged(state: Int) {
            // no op
        }
    }

    var onMeasuredListener: (() -> Unit)? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var h = heightMeasureSpec

        if ((adapter?.count ?: 0) > 0) {
            try {
                // The result may be a View or a Fragment. A fragment's view is still null before
                // it is created, and then the incoming spec is kept.
                val item = adapter!!.instantiateItem(this, selectedPosition)
                val content = (item as? View)
                    ?: (item as? Fragment)?.view

                if (content != null) {
                    content.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )

                    val childHeight = content.measuredHeight

                    if (childHeight > 0)
                        h = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                }
            } catch (t: Throwable) {
                // On any failure h stays the parent's spec.
                Logger2.e(t, 6)
            }
        }

        // This also fires when the page could not be measured but the parent's spec already had a
        // positive size.
        if (MeasureSpec.getSize(h) > 0)
            onMeasuredListener?.invoke()

        super.onMeasure(widthMeasureSpec, h)
    }

}
