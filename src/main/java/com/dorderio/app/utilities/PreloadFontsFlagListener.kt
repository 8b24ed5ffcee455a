/*
 * A font preload flag callback that ignores the success value it receives.
 */
package com.dorderio.app.utilities

object PreloadFontsFlagListener : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = Unit
}
