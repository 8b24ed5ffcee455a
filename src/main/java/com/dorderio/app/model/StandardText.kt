/*
 * Preset text styles, each with a label string, a size in sp and a factor for the editor's text
 * size (about 0.14 for SUBHEADING).
 */
package com.dorderio.app.model

import androidx.annotation.StringRes
import com.dorderio.certificates.R

enum class StandardText(@StringRes val textId: Int, val textSizeSp: Int, val editorTextSizeFactor: Float) {
    HEADING(R.string.add_heading, 24, 0.2f),
    SUBHEADING(R.string.add_subheading, 18, 1/7f),
    BODY(R.string.add_body_text, 14, 1/12f)
}
