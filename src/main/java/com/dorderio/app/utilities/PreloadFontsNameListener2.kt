/*
 * A second name callback for font preloading, which likewise discards the name it receives.
 */
package com.dorderio.app.utilities

object PreloadFontsNameListener2 : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
