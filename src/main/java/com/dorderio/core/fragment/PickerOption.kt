package com.dorderio.core.fragment

/**
 * An option of a picker dialog (DialogOptionsFragment) that names its icon and title resources
 * iconId and titleId.
 */
interface PickerOption : ToolbarItem {
    val iconId: Int?
    val titleId: Int?

    override fun getIconRes(): Int? = iconId

    /**
     * Both ids may be null and reach ToolbarItem unchanged.
     */
    override fun getTitleRes(): Int? = titleId
}
