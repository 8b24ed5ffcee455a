/*
 * Casts the item to PrintOrder and sets its side type to option.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateSideType(val option: String) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).sideType = option
    }
}
