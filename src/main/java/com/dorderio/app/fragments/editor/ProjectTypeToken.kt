package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Subclass keeps the generic Project type at runtime for Gson deserialization.
 * Gson type token for [Project].
 */
class ProjectTypeToken : TypeToken<Project>()
