package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.google.gson.reflect.TypeToken

/**
 * Keeps Media's generic type at runtime for Gson parsing.
 */
class MediaTypeToken : TypeToken<Media>()
