/*
 * Receives the down, up and move touch events of a sticker view, each with the view and its motion
 * event.
 */
package app.sticker;

import android.view.MotionEvent;

import com.dorderio.app.widget.stickerView.StickerView;

public interface StickerTouchListener {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);
}
