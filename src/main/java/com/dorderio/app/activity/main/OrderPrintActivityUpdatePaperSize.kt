/*
 * Casts the item to PrintOrder and sets its paper size to option.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdatePaperSize(val option: String) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).paperSize = option
    }
}
