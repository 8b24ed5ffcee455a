/*
 * Gives Gson a reusable runtime type handle for deserialising Project.
 */
package app.billing2

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

class ProjectTypeToken : TypeToken<Project>()
