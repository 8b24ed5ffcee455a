/*
 * Callback with no arguments that closes the activity by finishing it.
 */
package com.dorderio.app.activity.main

private class OrderPrintActivityFinish(val activity: OrderPrintActivity) : (() -> Unit) {
    override fun invoke() = activity.finish()
}
