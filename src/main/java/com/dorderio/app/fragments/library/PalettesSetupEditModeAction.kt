/*
 * Shows the soft keyboard for the name field, and does nothing when placeholders has no activity.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.showKeyboard
import com.dorderio.app.widget.EditTextWithOnBack

internal class PalettesSetupEditModeAction(
    private val placeholders: BrandKitElementsWithPlaceholders<*>,
    private val etName: EditTextWithOnBack
): () -> Unit {
    override fun invoke() {
        placeholders.activity?.showKeyboard(etName)
    }
}
