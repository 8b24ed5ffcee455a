/*
 * A stateless singleton that can be passed wherever a (Throwable) -> Unit error callback is needed
 * next to GetRestrictionsCallback.
 */
package com.dorderio.app.activity.main

object GetRestrictionsErrorHandler : (Throwable) -> Unit {
    // Errors are ignored
    override fun invoke(error: Throwable) {}
}
