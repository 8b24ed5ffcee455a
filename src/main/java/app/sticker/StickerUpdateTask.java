/*
 * Defers a sticker update: running it calls the view's updateSticker for the stored sticker with
 * update mode 1 and animation on.
 */
package app.sticker;

import com.dorderio.app.widget.stickerView.StickerView;
import kotlin.jvm.internal.Intrinsics;


public final class StickerUpdateTask implements Runnable {
    public final StickerView stickerView;
    public final ElementSource sticker;
    public final int updateMode;
    public final boolean animate;

    @Override
    public final void run() {
        // Fields are copied to locals and checked; a null view or sticker given to the constructor
        // throws only here, when run.
        StickerView stickerView = this.stickerView;
        ElementSource sticker = this.sticker;
        int updateMode = this.updateMode;
        boolean animate = this.animate;

        Intrinsics.checkNotNullParameter(stickerView, "this$0");
        Intrinsics.checkNotNullParameter(sticker, "$sticker");
        stickerView.updateSticker(sticker, updateMode, animate);
    }

    public StickerUpdateTask(StickerView stickerView, ElementSource sticker) {
        this.stickerView = stickerView;
        this.sticker = sticker;
        // These fixed values are the only ones used, as no constructor takes others.
        this.updateMode = 1;
        this.animate = true;
    }
}
