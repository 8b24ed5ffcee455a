/*
 * Opens the language picker dialog only while the shared loading flag is false, so clicks during
 * loading are ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.DialogScreen
import kotlin.jvm.internal.Ref

class LanguagePickerClick(private val languageLoading: Ref.BooleanRef, private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        if (!languageLoading.element)
            activity.showDialog(DialogScreen.LANGUAGE_PICKER)
    }
}
