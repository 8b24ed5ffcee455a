/*
 * Gson type token used by WebFont.clone for its JSON copy.
 */
package app.model

import com.google.gson.reflect.TypeToken

class WebFontTypeToken : TypeToken<WebFont>()
