/*
 * Subclassing TypeToken keeps Project as the generic type Gson reads.
 */
package app.networkcheck

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

class ProjectModelTypeToken : TypeToken<Project>()
