/*
 * A named subclass keeps List<WebFont> for Gson deserialization.
 */
package app.billing2

import app.model.WebFont
import com.google.gson.reflect.TypeToken

class WebFontListTypeToken : TypeToken<List<WebFont>>()
