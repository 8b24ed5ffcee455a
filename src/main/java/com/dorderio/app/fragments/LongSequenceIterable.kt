/*
 * Groups a sequence of longs with each value as its own key.
 */
package com.dorderio.app.fragments

class LongSequenceIterable(private val seq: Sequence<Long>) : Grouping<Long, Long> {
    override fun keyOf(element: Long) = element
    override fun sourceIterator() = seq.iterator()
}
