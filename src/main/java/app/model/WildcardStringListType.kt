/*
 * Gson token for a String list; JvmWildcard makes the captured element type "? extends String".
 */
package app.model

import com.google.gson.reflect.TypeToken

class WildcardStringListType : TypeToken<List<@JvmWildcard String>>()
