package com.dorderio.core.fragment;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * An option of a picker dialog (DialogOptionsFragment) that names its icon and title resources
 * iconId and titleId; Java enums implement it.
 */
public interface SelectableOption extends ToolbarItem {
    @DrawableRes
    Integer getIconId();

    @StringRes
    Integer getTitleId();

    /**
     * Implementers supply only getIconId and getTitleId; these defaults forward them to
     * ToolbarItem, null included.
     */
    @Override
    default Integer getIconRes() {
        return getIconId();
    }

    @Override
    default Integer getTitleRes() {
        return getTitleId();
    }
}
