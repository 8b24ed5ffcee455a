package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Keeps the Project type at runtime for Gson deserialisation.
 */
class ProjectTypeToken : TypeToken<Project>()
