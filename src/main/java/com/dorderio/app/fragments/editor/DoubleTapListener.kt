/*
 * Gesture listener that claims double taps by returning true for them.
 */
package com.dorderio.app.fragments.editor

import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapListener : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent) = true // Consume the event
}
