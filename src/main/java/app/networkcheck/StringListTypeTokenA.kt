/*
 * Gson type token for List<String>, captured without a wildcard.
 */
package app.networkcheck

import com.google.gson.reflect.TypeToken

class StringListTypeTokenA : TypeToken<List<String>>()
