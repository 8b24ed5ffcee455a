package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.fileSourcePicker
import com.dorderio.core.fragment.ToolbarItem

/**
 * Each picker button pairs a test key, exposed as the content description, with the app supplying
 * its icon and title.
 */
enum class FileSource(
    key: TestKey,
    val app: App
) : ToolbarItem {

    DOCUMENTS(fileSourcePicker.button.documents, App.DOCUMENTS),
    GOOGLE_DRIVE(fileSourcePicker.button.googleDrive, App.GOOGLE_DRIVE),
    ONEDRIVE(fileSourcePicker.button.oneDrive, App.ONEDRIVE),
    DROPBOX(fileSourcePicker.button.dropBox, App.DROPBOX);

    /**
     * Left null so the toolbar falls back to iconRes and title taken from the app.
     */
    override var icon: Drawable? = null
    override var titleId: Int? = null
    override val contentDescription: String? = key.key

    override val iconRes: Int?
        get() = app.iconRes

    override val title: String?
        get() = app.title
}
