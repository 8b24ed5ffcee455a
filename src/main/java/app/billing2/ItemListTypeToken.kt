/*
 * Captures the full List<FormatGroup> type so Gson can deserialize that generic list.
 */
package app.billing2

import app.model.FormatGroup
import com.google.gson.reflect.TypeToken

class ItemListTypeToken : TypeToken<List<FormatGroup>>()
