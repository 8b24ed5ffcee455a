/*
 * Lists the local and cloud places a file can be picked from, each shown as a toolbar item whose
 * icon and title come from its linked App and whose content description is its test key string.
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.fileSourcePicker
import com.dorderio.core.fragment.ToolbarItem

enum class FileSource(
    key: TestKey,
    val app: App
) : ToolbarItem {

    DOCUMENTS(fileSourcePicker.button.documents, App.DOCUMENTS),
    GOOGLE_DRIVE(fileSourcePicker.button.googleDrive, App.GOOGLE_DRIVE),
    ONEDRIVE(fileSourcePicker.button.oneDrive, App.ONEDRIVE),
    DROPBOX(fileSourcePicker.button.dropBox, App.DROPBOX);

    override fun getIcon(): Drawable? = null
    override fun getTitleRes(): Int? = null
    /**
     * Only the key string is kept, not the TestKey itself.
     */
    private val description: String? = key.key
    override fun getContentDescription(): String? = description

    override fun getIconRes(): Int? = app.iconRes

    override fun getTitle(): String? = app.title
}
