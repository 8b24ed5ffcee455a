/*
 * Saves a checkbox state under the given key in usage prefs; any non-Boolean argument makes the
 * cast throw.
 */
package com.dorderio.app.utilities

import app.util.Prefs

class DoNotShowAgainListener(private val key: String) : (Any?) -> Unit {
    override fun invoke(checked: Any?) {
        Prefs.putBoolean(usagePrefs(), key, checked as Boolean)
    }
}
