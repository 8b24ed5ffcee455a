/*
 * Passes a touch to the gesture detector only when its y coordinate lies within the view's
 * top-to-bottom band. The event counts as consumed only if the detector handles it.
 */
package app.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.fragments.editor.PageOrder;

import kotlin.jvm.internal.Intrinsics;

public final class GestureTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureDetector gestureDetector = this.gestureDetector;
        int i = PageOrder.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(gestureDetector, "$gestureDetector");
        // Example: top 100 and bottom 300 accept y from 100 to 300 inclusive; && short-circuits,
        // so the detector never sees touches outside that band.
        return view.getTop() <= motionEvent.getY() && motionEvent.getY() <= view.getBottom() && gestureDetector.onTouchEvent(motionEvent);
    }

    public GestureTouchListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public final GestureDetector gestureDetector;
}
