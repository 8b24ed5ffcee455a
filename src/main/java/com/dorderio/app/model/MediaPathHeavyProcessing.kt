/*
 * UI-thread step that tells an optional listener heavy processing has begun, passing null because
 * no network call is involved.
 */
package com.dorderio.app.model

import android.content.Context
import okhttp3.Call

class MediaPathHeavyProcessing(private val onHeavyProcessing: ((Call?) -> Unit)?) : (Context) -> Unit {
    override fun invoke(context: Context) {
        onHeavyProcessing?.invoke(null)
    }
}
