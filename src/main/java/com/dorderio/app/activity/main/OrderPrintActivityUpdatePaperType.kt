/*
 * Casts the item to PrintOrder and sets its paper type to option.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdatePaperType(val option: String) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).paperType = option
    }
}
