/*
 * Captures List<out Long> for Gson so the element type survives erasure.
 */
package app.billing2

import com.google.gson.reflect.TypeToken


class LongListTypeToken : TypeToken<List<out Long>>()
