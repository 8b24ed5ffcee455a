/*
 * Gson type token capturing List<String> for generic deserialization.
 */
package app.listeners3

import com.google.gson.reflect.TypeToken

internal class StringListToken : TypeToken<List<String>>()
