package com.dorderio.app.fragments.editor

import android.graphics.Color

/**
 * Where a color offered by the color pickers comes from. The ordinal travels as the "index" extra
 * of ColorPickerActivity and as the argument index of the Colors page.
 */
enum class ColorsType {
    /**
     * The ordinals are passed as index extras, so reordering these constants changes what an index
     * means. New ones belong at the end.
     */
    NONE,
    CUSTOM,
    OPTIONS,
    USER_ASSETS,
    COMPANY_ASSETS,
    DESIGN,
    EXTRACTED,
    RECENT,
    DEFAULT;

    /** Whether a colour picked from this section goes into the recent colours; the recent section itself does not. */
    val isRecordable: Boolean get() = this != RECENT && this != NONE

    companion object {
        /** The fixed palette of the "more" section: greys, then the hues from red round to pink. */
        val defaultColors: ArrayList<Int> = arrayListOf(
            Color.BLACK, 0xff424242.toInt(), 0xff757575.toInt(), 0xffbdbdbd.toInt(), 0xffeeeeee.toInt(), Color.WHITE,
            0xfff44336.toInt(), 0xffff5722.toInt(), 0xffff9800.toInt(), 0xffffc107.toInt(), 0xffffeb3b.toInt(), 0xffcddc39.toInt(),
            0xff8bc34a.toInt(), 0xff4caf50.toInt(), 0xff009688.toInt(), 0xff00bcd4.toInt(), 0xff03a9f4.toInt(), 0xff2196f3.toInt(),
            0xff3f51b5.toInt(), 0xff673ab7.toInt(), 0xff9c27b0.toInt(), 0xffe91e63.toInt(), 0xff795548.toInt(), 0xff607d8b.toInt()
        )
    }
}
