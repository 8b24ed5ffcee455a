package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic type of Media for Gson.
 * Keeps Media's generic type at runtime for Gson parsing.
 */
class MediaTypeToken : TypeToken<Media>()
