/*
 * Subclasses Gson's TypeToken so the generic List<String> type survives erasure when
 * deserializing.
 */
package app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
