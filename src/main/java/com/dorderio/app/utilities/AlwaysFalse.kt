/*
 * Function object that takes no arguments and always returns false.
 */
package com.dorderio.app.utilities

internal object AlwaysFalse: () -> Boolean {
    override fun invoke() = false
}
