/*
 * Predicate that is true only for ScreenFragment instances, and false for null and anything else.
 */
package com.dorderio.core.util

import com.dorderio.core.fragment.ScreenFragment

object ScreenFragmentFilter : (Any?) -> Boolean {
    override fun invoke(p1: Any?) = p1 is ScreenFragment
}
