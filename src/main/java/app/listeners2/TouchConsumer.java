/*
 * Consumes every touch by returning true, so the view's own touch and click handling never
 * receives the events.
 */
package app.listeners2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
