/*
 * Gson type token that keeps the generic List<String> type at runtime.
 */
package app.billing2

import com.google.gson.reflect.TypeToken

class NameListTypeToken : TypeToken<List<String>>()
