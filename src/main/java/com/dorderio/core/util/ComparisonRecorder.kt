/*
 * Stores the current text in a shared holder so a later after-change step can read it as the old
 * value.
 */
package com.dorderio.core.util

import kotlin.jvm.internal.Ref

class ComparisonRecorder(private val oldS: Ref.ObjectRef<String>) : (CharSequence, Int, Int, Int) -> Unit {

    override fun invoke(s: CharSequence, start: Int, before: Int, count: Int) {
        oldS.element = s.toString()
    }
}
