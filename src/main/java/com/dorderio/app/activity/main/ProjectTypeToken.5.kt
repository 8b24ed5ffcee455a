package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for deserializing a single project.
 */
class ProjectTypeToken : TypeToken<Project>()
