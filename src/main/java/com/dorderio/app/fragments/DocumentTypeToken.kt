package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import app.model.Document

/**
 * Gives Gson the full generic type for a document.
 */
class DocumentTypeToken : TypeToken<Document>() {
    // Intentionally empty for serialization
}
