/*
 * Gson TypeToken capturing List<String> so its element type survives erasure.
 */
package app.callbacks

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
