/*
 * A drawable sticker that passes its touch-down, up and move events on to an optional listener, so
 * the code holding that listener can react to touches on this sticker. Without a listener the
 * events are dropped. The constructor wraps the drawable as an image sticker with empty media and
 * requires a non-null gravity.
 */
package app.sticker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dorderio.app.model.Media;
import com.dorderio.app.widget.stickerView.DrawableSticker;
import com.dorderio.app.widget.stickerView.Gravity;
import com.dorderio.app.widget.stickerView.StickerView;
import kotlin.jvm.internal.Intrinsics;


public final class DelegatingDrawableSticker extends DrawableSticker implements StickerTouchListener {

    public float touchX;
    public float touchY;

    public StickerTouchListener listener;

    public Gravity gravity;

    public float iconSize = 30f;

    public DelegatingDrawableSticker(Drawable drawable, Gravity gravity) {
        super(drawable, new Media(Media.typeEmpty), DrawableSticker.Type.IMAGE);
        Intrinsics.checkNotNullParameter(gravity, "gravity");
        this.gravity = gravity;
    }

    @Override
    public final void onActionDown(StickerView stickerView, MotionEvent event) {
        // Both arguments must be non-null and are checked before forwarding, even when no listener
        // is set.
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(event, "event");

        // The listener is read once into a local, so the null check and the call use the same
        // value even if the field changes in between.
        StickerTouchListener l = listener;
        if(l != null)
            l.onActionDown(stickerView, event);
    }

    @Override
    public final void onActionUp(StickerView stickerView, MotionEvent event) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(event, "event");

        StickerTouchListener l = listener;
        if(l != null)
            l.onActionUp(stickerView, event);
    }

    @Override
    public final void onActionMove(StickerView stickerView, MotionEvent event) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(event, "event");

        StickerTouchListener l = listener;
        if(l != null)
            l.onActionMove(stickerView, event);
    }
}
