/*
 * Describes each server-side PDF conversion as an endpoint, page scope, whether the result is
 * pushed, a file-name prefix and a label. buildUrl appends the conversion endpoint to a
 * caller-supplied base, and buildFileName derives the output name.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.toUpperUs
import app.util.ThemeUtils

enum class ExportFormat(private val endpoint: String, private val isExportedWithAllPages: Boolean, val pushResult: Boolean, private val namePrefix: String, private val operationTextId: Int) {
    PDF("splitpdfs", false, true, "", R.string.split_pdf),
    JPG("pdftoimage", false, true, "", R.string.export_as_s),
    PNG("pdftoimage", false, true, "", R.string.export_as_s),
    DOC("pdftoword", true, true, "", R.string.export_as_s),
    SMALL_PDF("makepdfsmaller", true, false, "mini-", R.string.shrink_pdf_file_size);

    val extension = enumName.substringAfterLast('_')

    /**
     * The extension check ignores case. With SMALL_PDF, "scan" becomes "mini-scan." plus
     * extension, and ".zip" is appended last when requested.
     */
    fun buildFileName(original: String, alsoMarkAsZip: Boolean) = (if (original.endsWith(".$extension", true))
        "$namePrefix$original"
    else
        "$namePrefix$original.$extension") + if (alsoMarkAsZip) ".zip" else ""

    fun buildUrl(input: String) = input + getConversionEndpoint()

    fun getEndpoint() = endpoint

    fun isExportedWithAllPages() = isExportedWithAllPages

    /**
     * JPG and PNG share getEndpoint's "pdftoimage" but convert through distinct paths here.
     */
    fun getConversionEndpoint() = when (this) {
        JPG -> "pdftojpg"
        PNG -> "pdftopng"
        else -> endpoint
    }

    val operationText: String
        get() = ThemeUtils.formatString(operationTextId, extension.toUpperUs())
}
