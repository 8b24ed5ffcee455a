package com.dorderio.core.util

import java.util.Locale

// Outside the HelpersKt facade, whose Locale.getLanguageCode() has the same JVM name as this getter.

/** The ISO language code the server uses for this locale. */
val Locale.languageCode: String
    get() = getLanguageCode()
