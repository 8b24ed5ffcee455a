/*
 * Re-submits task through doAsync with the attempt count raised by one, skipped once the weakly
 * held target is gone.
 */
package com.dorderio.core.util

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext

class DoAsyncRetry(
    private val context: AsyncContext<Any>,
    private val exceptionLogLevel: Int,
    private val attempt: Int,
    private val task: AsyncContext<Any>.() -> Unit
) : (() -> Unit) {

    override fun invoke() {
        context.weakRef.get()?.doAsync(exceptionLogLevel, attempt + 1, task)
    }
}
