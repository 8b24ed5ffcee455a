package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Keeps Project's generic type at runtime for Gson deserialisation.
 */
class ProjectTypeToken : TypeToken<Project>()
