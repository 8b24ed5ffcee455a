package preferences

import androidx.preference.Preference

/** Runs [action] with the new value whenever the user changes the preference; the change is kept. */
fun Preference.setPreferenceChangeAction(action: (newValue: Any) -> Unit) {
    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
        action(newValue)
        // Returning true lets the preference store the new value.
        true
    }
}
