/*
 * Gson token for a Project list; @JvmWildcard captures List<? extends Project>.
 */
package app.networkcheck

import com.dorderio.app.model.Project
import com.google.gson.reflect.TypeToken

class ProjectListTypeToken : TypeToken<List<@JvmWildcard Project>>()
