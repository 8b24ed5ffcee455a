/*
 * Captures List<Int> for Gson so the element type survives erasure.
 */
package app.billing2

import com.google.gson.reflect.TypeToken


class IntegerListTypeToken : TypeToken<List<Int>>()
