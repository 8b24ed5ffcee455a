/*
 * A VideoView that calls setFocusableState(false) once at construction, for every overload that
 * JvmOverloads generates.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView
import com.dorderio.core.util.setFocusableState

class NonFocusingVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    init {
        setFocusableState(false)
    }

}
