/*
 * Gson TypeToken that captures the Document type for runtime deserialization.
 */
package app.callbacks

import app.model.Document
import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<Document>()
