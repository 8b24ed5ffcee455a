package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import app.model.DesignFormat

/**
 * Gives Gson the generic type for parsing DesignFormat JSON.
 */
class TemplateTypeToken : TypeToken<DesignFormat>()
