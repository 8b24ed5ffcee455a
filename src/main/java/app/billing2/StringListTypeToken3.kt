/*
 * Gson type token for deserializing a JSON array into List<String>.
 */
package app.billing2

import com.google.gson.reflect.TypeToken

class StringListTypeToken3 : TypeToken<List<String>>()
