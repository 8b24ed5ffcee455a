/*
 * Adapts a one-string replace to the old/new shape, ignoring the old text.
 */
package com.dorderio.core.util

class TextReplacer(private val replace: (String) -> String) : (String, String) -> String {

    override fun invoke(p1: String, p2: String) = replace(p2)
}
