/*
 * Gson token for a String collection, captured as Collection<? extends String>.
 */
package app.networkcheck

import com.google.gson.reflect.TypeToken

class StringCollectionTypeToken : TypeToken<Collection<@JvmWildcard String>>()
