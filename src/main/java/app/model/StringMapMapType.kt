/*
 * Gson type token for nested JSON maps keyed and valued by strings.
 */
package app.model

import com.google.gson.reflect.TypeToken

class StringMapMapType: TypeToken<Map<String, Map<String, String>>>()
