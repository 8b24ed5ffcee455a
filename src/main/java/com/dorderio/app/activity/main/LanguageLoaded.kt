/*
 * Has the same body as LanguageChanged: it puts the language's native name in the preference
 * summary and resets the shared loading flag to false.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference
import com.dorderio.app.model.Language
import kotlin.jvm.internal.Ref

class LanguageLoaded(
    private val changeLanguage: Preference?,
    private val languageLoading: Ref.BooleanRef
) : (Language) -> Unit {
    override fun invoke(language: Language) {
        changeLanguage?.summary = language.nativeName
        languageLoading.element = false
    }
}
