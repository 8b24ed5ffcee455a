/*
 * A dialog button handler that opens the store's subscription page for the product string given at
 * construction.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface

class AccountHoldOpenListener(private val context: Context, private val product: String) : ((DialogInterface) -> Unit) {
    override fun invoke(d: DialogInterface) {
        context.openSubscriptionInStore(product)
    }
}
