/*
 * UI-thread step that shows a toast telling the user the selected file is missing.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes

object ShowMissingFileToast : Function1<DesignEditorActivity, Unit> by { activity ->
    showToastRes(activity, R.string.the_selected_file_seems_to_be_missing)
}
