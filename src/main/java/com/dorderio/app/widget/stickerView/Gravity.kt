package com.dorderio.app.widget.stickerView

/** Corner of a sticker where an icon sticker sits. */
enum class Gravity {
    LEFT_TOP,
    RIGHT_TOP,
    LEFT_BOTTOM,
    RIGHT_BOTTOM
}
