package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Keeps Project's generic type at runtime for Gson deserialisation.
 * Gives Gson the full generic type for a project.
 */
class ProjectTypeToken : TypeToken<Project>() {
    // Intentionally empty for serialization
}
