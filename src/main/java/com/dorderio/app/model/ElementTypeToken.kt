/*
 * Gson type token that describes ThumbState for reflective JSON conversion.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken
import app.model.ThumbState

class ElementTypeToken : TypeToken<ThumbState>()
