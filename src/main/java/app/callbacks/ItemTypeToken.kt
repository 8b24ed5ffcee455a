/*
 * Gson TypeToken subclass that carries the Document type.
 */
package app.callbacks

import com.google.gson.reflect.TypeToken
import app.model.Document

class ItemTypeToken : TypeToken<Document>()
