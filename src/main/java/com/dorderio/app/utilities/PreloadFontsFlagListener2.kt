/*
 * A second font preload flag callback; it also ignores its success value.
 */
package com.dorderio.app.utilities

object PreloadFontsFlagListener2 : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = Unit
}
