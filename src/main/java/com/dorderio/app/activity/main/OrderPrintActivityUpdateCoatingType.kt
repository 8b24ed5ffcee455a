/*
 * Casts the item to PrintOrder and sets its coating type to option.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateCoatingType(val option: String) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).coatingType = option
    }
}
