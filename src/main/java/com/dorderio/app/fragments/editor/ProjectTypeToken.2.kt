package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for [Project].
 */
class ProjectTypeToken : TypeToken<Project>()
