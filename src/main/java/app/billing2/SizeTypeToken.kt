/*
 * Gson type token for deserializing JSON into a Size object.
 */
package app.billing2

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken : TypeToken<Size>()
