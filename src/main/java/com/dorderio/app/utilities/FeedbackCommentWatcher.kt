/*
 * Text-change handler that clears any error shown on the comment field after every edit.
 */
package com.dorderio.app.utilities

import android.text.Editable
import android.widget.EditText
import helpers.clearError

internal class FeedbackCommentWatcher(private val etComment: EditText) : (Editable) -> Unit {
    override fun invoke(s: Editable) = etComment.clearError()
}
