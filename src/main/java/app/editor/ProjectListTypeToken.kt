/*
 * Gson type token that keeps the List<DocumentVersion> generic type for parsing.
 */
package app.editor

import app.model.DocumentVersion
import com.google.gson.reflect.TypeToken

class ProjectListTypeToken : TypeToken<List<DocumentVersion>>()
