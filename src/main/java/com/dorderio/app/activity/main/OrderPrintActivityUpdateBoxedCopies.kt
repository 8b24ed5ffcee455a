/*
 * Casts the item to PrintOrder and sets its copies, null allowed.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateBoxedCopies(val copies: Int?) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        (order as PrintOrder).copies = copies
    }
}
