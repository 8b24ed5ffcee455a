package com.dorderio.core.fragment

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An entry of a toolbar menu or an options list: its icon and title are given directly or by
 * resource id; whatever is unused is null.
 */
interface ToolbarItem {
    val contentDescription: String?

    val icon: Drawable?

    @get:DrawableRes
    val iconRes: Int?

    val title: String?

    @get:StringRes
    val titleRes: Int?
}
