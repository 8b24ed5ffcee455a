package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * A concrete subclass keeps the generic Project type available to Gson at runtime.
 * Keeps the Project type at runtime for Gson deserialisation.
 * A named subclass keeps the generic Project type available to Gson at runtime.
 * Gson type token for deserializing a single project.
 * Keeps the generic type Project at runtime so Gson can deserialize it.
 */
class ProjectTypeToken : TypeToken<Project>()
