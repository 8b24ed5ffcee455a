package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the full generic type for a project.
 */
class ProjectTypeToken : TypeToken<Project>() {
    // Intentionally empty for serialization
}
