/*
 * Returns the stored SVG text whatever string it is given, so a redo restores the recorded
 * content.
 */
package com.dorderio.app.activity.main

internal class RedoSvgResult(private val svg: String) : Function1<String, String> {
    override fun invoke(it: String) = svg
}
