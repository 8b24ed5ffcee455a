package com.dorderio.app.model

/**
 * The action a file notification offers the user. The PDF tool actions carry the names of
 * PdfConvertService.Action, which is mapped onto this enum by name.
 */
enum class FileAction {
    OPEN,
    EDIT,
    CANCEL,
    RETRY,
    CONTINUE,
    CONTACT,
    UPGRADE,
    UPGRADE_PROCESSING,
    BUY_CREDITS,
    UPLOAD_AGAIN,
    UPLOAD_OTHER,
    ENTER_PASSWORD,
    REENTER_PASSWORD,
    REPLACE_MISSING_FONTS,
    /**
     * These names must equal PdfConvertService.Action names exactly, since the mapping is by name.
     */
    SPLIT_PDF,
    MERGE_PDF,
    SHRINK_PDF,
    PDF_TO_JPG,
    PDF_TO_PNG,
    PDF_TO_DOC
}
