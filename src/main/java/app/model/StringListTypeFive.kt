/*
 * Gson type token capturing List<String> for parsing JSON string arrays.
 */
package app.model

import com.google.gson.reflect.TypeToken

class StringListTypeFive : TypeToken<List<String>>()
