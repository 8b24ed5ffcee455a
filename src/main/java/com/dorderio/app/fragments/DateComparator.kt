/*
 * Orders scheduled posts ascending by the first entry in their times list.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost

internal class DateComparator : Comparator<ScheduledPost> {
    override fun compare(o1: ScheduledPost, o2: ScheduledPost): Int =
        compareValues(o1.times.first(), o2.times.first())
}
