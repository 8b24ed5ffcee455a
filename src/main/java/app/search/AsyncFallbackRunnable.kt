package app.search

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.core.util.log
import com.dorderio.core.util.logThrowable as logStackTrace
import kotlin.jvm.internal.Ref

/**
 * Runs a doAsync task on the fallback thread unless it has already been executed,
 * marking it as executed first so it only runs once.
 */
internal class AsyncFallbackRunnable(
    private val attempt: Int,
    private val logLevel: Int,
    private val task: (AsyncContext<*>) -> Unit,
    private val isExecuted: Ref.BooleanRef,
    private val context: AsyncContext<*>
) : Runnable {

    override fun run() {
        // The flag is set before the task runs, so a second invocation of this runnable skips the
        // task even if the first one throws.
        if (!isExecuted.element) {
            isExecuted.element = true
            log("doAsync failed to execute on attempt $attempt, Thread fallback successful!")

            try {
                task(context)
            } catch (th: Throwable) {
                th.logStackTrace(logLevel)
            }
        }
    }
}
