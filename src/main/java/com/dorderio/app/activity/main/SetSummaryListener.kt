/*
 * Shows any value as the preference summary, using its toString form.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference

class SetSummaryListener(private val preference: Preference) : (Any) -> Unit {
    override fun invoke(value: Any) {
        preference.summary = value.toString()
    }
}
