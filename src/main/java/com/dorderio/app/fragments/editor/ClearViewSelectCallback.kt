/*
 * Wraps a call that selects the part at a fixed position, passing false as the second argument.
 */
package com.dorderio.app.fragments.editor

internal class ClearViewSelectCallback(
    private val parts: VideoParts,
    private val selectPosition: Int
) : () -> Unit {
    override fun invoke() {
        parts.selectPart(selectPosition, false)
    }
}
