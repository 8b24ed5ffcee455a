/*
 * Lists the entries of the create picker as toolbar items. Each entry has a test key used as its
 * content description, icon and title resource ids, a beta flag and a visibility check. Titles and
 * icons come only as resource ids; the string and drawable getters return null.
 */
package com.dorderio.app.model

import android.graphics.drawable.Drawable
import com.dorderio.app.utilities.isPersonalAccount
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.createPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ToolbarItem

enum class CreateFlow(
    key: TestKey,
    private val iconId: Int,
    private val titleId: Int,
    val isBeta: Boolean = false,
    val isDisplayed: () -> Boolean = AlwaysDisplayed
) : ToolbarItem {
    SOCIAL(createPicker.button.social, R.drawable.create_social, R.string.social, isDisplayed = SocialVisible),
    PRINT(createPicker.button.print, R.drawable.create_print, R.string.formatstandardgroupprint, isDisplayed = PrintVisible),
    VIDEO(createPicker.button.video, R.drawable.create_video, R.string.video, true, VideoVisible),
    /**
     * The icon and title are chosen once, when the enum class initializes: a personal account gets
     * the note icon and document title, and any other account gets the PDF import ones.
     */
    ADD_PDF(createPicker.button.addPdf, if (isPersonalAccount && isPersonalAccount) R.drawable.ic_note_add_24dp else R.drawable.create_pdf, if (isPersonalAccount && isPersonalAccount) R.string.document else R.string.import_pdf, isDisplayed = PdfVisible),
    CONVERT(createPicker.button.convert, R.drawable.create_convert, R.string.convert_file, isDisplayed = ConvertVisible),
    /**
     * ADD_FOLDER keeps the default AlwaysDisplayed check, so it is never hidden.
     */
    ADD_FOLDER(createPicker.button.addFolder, R.drawable.create_folder, R.string.add_folder);

    override fun getTitle(): String? = null
    override fun getIcon(): Drawable? = null
    private val description: String? = key.key
    override fun getContentDescription(): String? = description
    override fun getIconRes(): Int = iconId
    override fun getTitleRes(): Int = titleId

    companion object
}
