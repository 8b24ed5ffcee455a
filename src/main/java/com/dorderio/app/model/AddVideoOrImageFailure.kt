/*
 * Reports a failed video or image add to the caller as a null part plus the possibly null error.
 */
package com.dorderio.app.model

import android.content.Context

class AddVideoOrImageFailure(private val callback: (VideoPart?, Throwable?) -> Unit, private val t: Throwable?)
    : (Context) -> Unit {
    override fun invoke(context: Context) {
        callback(null, t)
    }
}
