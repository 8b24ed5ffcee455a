/*
 * Shows a toast telling the user that the selected file seems to be missing.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes

internal object MissingFileToast : (DesignEditorActivity) -> Unit {
    override fun invoke(it: DesignEditorActivity) {
        showToastRes(it, R.string.the_selected_file_seems_to_be_missing)
    }
}
