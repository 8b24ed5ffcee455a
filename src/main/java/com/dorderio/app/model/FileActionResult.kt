package com.dorderio.app.model

/**
 * The outcome of a PDF import or conversion, posted with its event: the event [type], the PDF
 * [url], the action left to the user, and whether the result arrived silently.
 */
data class FileActionResult(
    val type: String,
    val url: String,
    val action: FileAction? = null,
    val isSilent: Boolean = false
)
