/*
 * Types a character sequence into an Editable one step at a time. Each step schedules a new
 * instance for the next index until the end, then calls the optional completion.
 */
package com.dorderio.core.util

import android.text.Editable
import com.dorderio.core.base.runDelayed

// Appends the target one character every 20 ms, then runs andDo
class AppendCharacter(
    private val index: Int,
    private val autoFill: Editable,
    private val target: CharSequence,
    private val andDo: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        // index must be below target.length, so an empty target throws on the first call.
        autoFill.append(target[index])
        val i = index + 1
        if (i < target.length)
            runDelayed(20L, AppendCharacter(i, autoFill, target, andDo))
        else
            andDo?.invoke()
    }
}
