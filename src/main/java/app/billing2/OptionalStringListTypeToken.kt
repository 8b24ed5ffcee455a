/*
 * Captures List<out String> for Gson so the element type survives erasure.
 */
package app.billing2

import com.google.gson.reflect.TypeToken


class OptionalStringListTypeToken : TypeToken<List<out String>>()
