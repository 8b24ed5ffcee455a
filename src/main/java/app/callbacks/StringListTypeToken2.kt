/*
 * Gson TypeToken that captures List<String> for runtime deserialization.
 */
package app.callbacks

import com.google.gson.reflect.TypeToken

class StringListTypeToken2 : TypeToken<List<String>>()
