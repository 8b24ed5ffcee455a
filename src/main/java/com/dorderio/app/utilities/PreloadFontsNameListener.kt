/*
 * A font preload callback taking a name; the name is ignored entirely.
 */
package com.dorderio.app.utilities

object PreloadFontsNameListener : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
