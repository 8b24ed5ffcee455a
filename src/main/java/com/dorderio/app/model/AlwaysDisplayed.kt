/*
 * Visibility check that always returns true, the default for CreateFlow entries.
 */
package com.dorderio.app.model

object AlwaysDisplayed : () -> Boolean {
    override fun invoke(): Boolean = true
}
