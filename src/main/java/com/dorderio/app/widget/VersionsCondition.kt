/*
 * Condition of VERSIONS. It queries "page.history" on every call, just as ResizeCondition queries
 * "page.resize", but without ResizeCondition's paid account check.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.editor.isEditorFeatureSupported
import org.json.JSONObject

/**
 * Depends solely on the editor supporting page history; project and restrictions are ignored.
 */
internal object VersionsCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    isEditorFeatureSupported("page.history")
}
