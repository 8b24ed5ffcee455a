/*
 * Gson type token describing Document, for parsing it from JSON.
 */
package app.editor

import app.model.Document
import com.google.gson.reflect.TypeToken

class ProjectDataAltTypeToken : TypeToken<Document>()
