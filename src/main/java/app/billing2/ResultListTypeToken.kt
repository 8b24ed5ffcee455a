/*
 * Captures List<Category> for Gson so the element type survives erasure.
 */
package app.billing2

import app.model.Category
import com.google.gson.reflect.TypeToken


class ResultListTypeToken : TypeToken<List<Category>>()
