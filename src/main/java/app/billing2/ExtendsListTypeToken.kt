/*
 * Captures List<out ActivityItem> for Gson so the element type survives erasure.
 */
package app.billing2

import app.model.ActivityItem
import com.google.gson.reflect.TypeToken


class ExtendsListTypeToken : TypeToken<List<out ActivityItem>>()
