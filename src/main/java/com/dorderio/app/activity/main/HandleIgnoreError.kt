/*
 * Error callback that discards every throwable without logging or rethrowing it.
 */
package com.dorderio.app.activity.main

object HandleIgnoreError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
