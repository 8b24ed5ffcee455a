/*
 * Serves as a callback run for each format and section pair, recording the chosen match in the
 * shared matchingFormat and formatSection holders, which the caller reads afterwards.
 */
package com.dorderio.app.model

import kotlin.jvm.internal.Ref
import app.model.FormatGroup as FormatSection
import app.model.DesignFormat as PageFormat
import app.model.DesignPage as ProjectPage

class ProjectPageFormatMatcher(
    val projectPage: ProjectPage,
    val projectFormat: String?,
    val matchingFormat: Ref.ObjectRef<PageFormat?>,
    val pdf: Boolean,
    val onlyBySize: Boolean,
    val onlyById: Boolean,
    val approximateSize: Boolean,
    val formatSection: Ref.ObjectRef<FormatSection?>,
) : (PageFormat, FormatSection) -> Unit {
    override fun invoke(format: PageFormat, section: FormatSection) {
        // A format whose name or id equals projectFormat and matches with true passed in place of
        // approximateSize replaces any earlier match; otherwise only the first format matching
        // under approximateSize is kept.
        if ((projectFormat != null && (format.name == projectFormat || "${format.id}" == projectFormat) &&
                    projectPage.matchesPage(format, pdf, onlyBySize, onlyById, true)) ||
            (matchingFormat.element == null && projectPage.matchesPage(format, pdf, onlyBySize, onlyById, approximateSize))
        ) {
            formatSection.element = section
            matchingFormat.element = format
        }
    }
}
