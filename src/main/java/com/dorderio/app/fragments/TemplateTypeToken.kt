package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import app.model.Format2

/**
 * Gives Gson the generic type for parsing Format2 JSON.
 */
class TemplateTypeToken : TypeToken<Format2>()
