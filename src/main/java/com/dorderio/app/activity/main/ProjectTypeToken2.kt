/*
 * Gson type token that keeps the Project type for parsing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

class ProjectTypeToken2 : TypeToken<Project>()
