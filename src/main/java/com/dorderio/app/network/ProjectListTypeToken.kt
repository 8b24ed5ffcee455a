/*
 * Gson type token for List<Project>, used when reading the "PROJECTS" extra.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

class ProjectListTypeToken : TypeToken<List<Project>>()
