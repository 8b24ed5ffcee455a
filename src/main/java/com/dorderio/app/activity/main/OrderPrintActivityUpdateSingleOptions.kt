/*
 * Applies a set of optional values to an order passed as Any, casting it to PrintOrder and writing
 * each field whose value is non-null.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateSingleOptions(
    val updateWithSingleCountryCode: String?,
    val updateWithSinglePaperSize: String?,
    val updateWithSinglePaperType: String?,
    val updateWithSingleCoatingType: String?,
    val updateWithSingleSideType: String?,
    val updateWithFixedCopies: Int?
) : ((Any?) -> Unit) {
    override fun invoke(item: Any?) {
        with(item as PrintOrder) {
            // Null leaves a field unchanged: passing only updateWithFixedCopies = 2 sets copies to
            // 2 alone.
            updateWithSingleCountryCode?.let { countryCode = it }
            updateWithSinglePaperSize?.let { paperSize = it }
            updateWithSinglePaperType?.let { paperType = it }
            updateWithSingleCoatingType?.let { coatingType = it }
            updateWithSingleSideType?.let { sideType = it }
            updateWithFixedCopies?.let { copies = it }
        }
    }
}
