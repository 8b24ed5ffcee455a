/*
 * Carries the mutable string-list type so Gson can deserialize generic lists.
 */
package app.formats

import com.google.gson.reflect.TypeToken

class StringListToken : TypeToken<MutableList<String>>()
