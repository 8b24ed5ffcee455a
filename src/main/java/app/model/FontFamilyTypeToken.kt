/*
 * Gson type token that lets FontFamily.clone deserialize its JSON copy.
 */
package app.model

import com.google.gson.reflect.TypeToken

class FontFamilyTypeToken : TypeToken<FontFamily>()
