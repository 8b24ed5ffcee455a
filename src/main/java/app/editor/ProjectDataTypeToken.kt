/*
 * Gson type token for deserializing a Document from JSON.
 */
package app.editor

import app.model.Document
import com.google.gson.reflect.TypeToken

class ProjectDataTypeToken : TypeToken<Document>()
