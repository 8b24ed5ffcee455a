/*
 * Casts the item to PrintOrder and sets a non-null copies count.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateCopies(val copies: Int) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).copies = copies
    }
}
