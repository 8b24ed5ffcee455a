/*
 * Shows the language's native name as the preference summary and clears the shared loading flag,
 * so LanguagePickerClick can open the picker again.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference
import com.dorderio.app.model.Language
import kotlin.jvm.internal.Ref

class LanguageChanged(private val changeLanguage: Preference?, private val languageLoading: Ref.BooleanRef) : (Language) -> Unit {
    override fun invoke(language: Language) {
        changeLanguage?.summary = language.nativeName
        languageLoading.element = false
    }
}
