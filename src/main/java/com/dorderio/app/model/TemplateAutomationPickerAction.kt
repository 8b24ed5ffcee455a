package com.dorderio.app.model

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ToolbarItem

/**
 * What to do with a template picked for automation: automate it, view it or open it in the editor.
 */
enum class TemplateAutomationPickerAction(@StringRes private val titleId: Int) : ToolbarItem {
    AUTOMATION(R.string.autocreate_designs_with_automation),
    VIEW(R.string.view),
    EDITOR(R.string.open_in_editor);

    /**
     * The enum name is the content description, so renaming an entry changes what accessibility
     * services read.
     */
    override fun getContentDescription(): String = name

    override fun getIcon(): Drawable? = null

    override fun getIconRes(): Int? = null

    override fun getTitle(): String? = null

    /**
     * Only the string resource titles these items; they have no icon.
     */
    override fun getTitleRes(): Int = titleId
}
