/*
 * A Gson type token whose generic superclass captures Size, used to deserialize JSON into Size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeTokenOne : TypeToken<Size>()
