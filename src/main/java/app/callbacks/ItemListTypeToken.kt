/*
 * Gson TypeToken capturing List<Document> so its element type survives erasure.
 */
package app.callbacks

import com.google.gson.reflect.TypeToken
import app.model.Document

class ItemListTypeToken : TypeToken<List<Document>>()
