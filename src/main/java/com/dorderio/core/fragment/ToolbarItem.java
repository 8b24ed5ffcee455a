/*
 * Describes a toolbar entry whose title and icon can each be given as a value or as a resource id.
 */
package com.dorderio.core.fragment;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public interface ToolbarItem {
    String getContentDescription();

    Drawable getIcon();

    @DrawableRes
    Integer getIconRes();

    String getTitle();

    @StringRes
    Integer getTitleRes();
}
