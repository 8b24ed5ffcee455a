package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * A concrete subclass keeps the generic Project type available to Gson at runtime.
 */
class ProjectTypeToken : TypeToken<Project>()
