/*
 * UI-thread step that tells an optional listener heavy processing has begun, passing the network
 * call being run.
 */
package com.dorderio.app.model

import android.content.Context
import okhttp3.Call

class PathHeavyProcessing(private val onHeavyProcessing: ((Call?) -> Unit)?, private val call: Call)
            : (Context) -> Unit {
    override fun invoke(context: Context) {
        onHeavyProcessing?.invoke(call)
    }
}
