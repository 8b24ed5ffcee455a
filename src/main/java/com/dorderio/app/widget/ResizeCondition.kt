/*
 * Condition of RESIZE. isFreeUser() runs first, so for a free user the check short-circuits and
 * isEditorFeatureSupported is never queried. VersionsCondition uses the same feature check with
 * "page.history".
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isFreeUser
import com.dorderio.app.utilities.editor.isEditorFeatureSupported
import org.json.JSONObject

/**
 * Needs a paid user and editor support for page resize; project and restrictions are ignored.
 */
internal object ResizeCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean =
    !isFreeUser() && isEditorFeatureSupported("page.resize")
}
