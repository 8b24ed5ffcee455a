/*
 * Gson type token subclass that keeps the Size type available for deserialisation.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken : TypeToken<Size>()
