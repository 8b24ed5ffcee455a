/*
 * Casts the item to PrintOrder and sets its country code.
 */
package com.dorderio.app.activity.main

import app.model.PrintOrder

internal class OrderPrintActivityUpdateCountry(val countryCode: String) : ((Any?) -> Unit) {
    override fun invoke(order: Any?) {
        with(order as PrintOrder) {
            this.countryCode = this@OrderPrintActivityUpdateCountry.countryCode
            // Paper, coating and side choices are cleared whenever the country changes.
            paperType = null
            coatingType = null
            sideType = null
        }
    }
}
