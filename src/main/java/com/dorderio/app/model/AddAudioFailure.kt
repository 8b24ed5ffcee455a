/*
 * Reports a failed audio add to the caller as a null part plus the error, which itself may be
 * null.
 */
package com.dorderio.app.model

import android.content.Context

class AddAudioFailure(private val callback: (VideoPart?, Throwable?) -> Unit,
                                    private val t: Throwable?) : (Context) -> Unit {
    override fun invoke(context: Context) {
        callback(null, t)
    }
}
