package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic type Project at runtime so Gson can deserialize it.
 */
class ProjectTypeToken : TypeToken<Project>()
