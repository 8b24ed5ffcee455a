/*
 * Captures the full List<WebFont> type so Gson can deserialize that generic list.
 */
package app.billing2

import app.model.WebFont
import com.google.gson.reflect.TypeToken

class ObjectListTypeToken : TypeToken<List<WebFont>>()
