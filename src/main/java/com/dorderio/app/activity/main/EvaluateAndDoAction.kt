/*
 * Runs action on an already evaluated JavaScript result; a throw from action is reported with the
 * script and a loggable form of the result, then handed to onError.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.loggable
import com.dorderio.core.util.Logger2
class EvaluateAndDoAction(private val result: String, private val jsString: String, private val action: (result: String) -> Unit, private val onError: (t: Throwable) -> Unit) : () -> Unit {

    override fun invoke() {
        try {
            action(result)
        } catch (t: Throwable) {
            val message = "Error evaluating $jsString result ${result.loggable}"

            Logger2.reportException(Exception(message, t))

            // A throw from onError is caught here and only logged, not rethrown.
            try {
                onError(t)
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }
    }
}
