package stickers

import com.dorderio.app.widget.stickerView.StickerView
import com.pixplicity.sharp.SharpDrawable

/** How the editor's sticker canvas is set up for drawing. */
object StickerViewStyle {
    /** SVG stickers are Pictures, which draw fully only on a software layer. */
    @JvmStatic
    fun applyTo(view: StickerView) = SharpDrawable.prepareView(view)
}
