/*
 * Gson type token for deserializing a single Document object.
 */
package app.listeners3

import app.model.Document
import com.google.gson.reflect.TypeToken

internal class ModelTypeTokenB : TypeToken<Document>()
