/*
 * A RelativeLayout that claims every touch gesture at the interception step, so the events go to
 * its own touch handling and its children do not get them.
 */
package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class InterceptingRelativeLayout : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Keeps every touch event away from the children
    override fun onInterceptTouchEvent(ev: MotionEvent) = true
}
