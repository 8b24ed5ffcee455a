/*
 * Maps a map entry to its value cast to List, which throws otherwise.
 */
package com.dorderio.app.activity.main

object EntryValueMapper : (@ParameterName("it") Map.Entry<*, *>) -> List<*> {
    override fun invoke(it: Map.Entry<*, *>): List<*> = it.value as List<*>
}
