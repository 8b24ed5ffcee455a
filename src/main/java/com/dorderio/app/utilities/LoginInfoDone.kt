/*
 * A completion callback with no arguments that simply runs updateLoginInfo.
 */
package com.dorderio.app.utilities

object LoginInfoDone : () -> Unit {
    override fun invoke() = updateLoginInfo()
}
