/*
 * Condition of DUPLICATE. Because && binds tighter than ||, a template owner without a business or
 * lite account passes only when activeUsersCanCreateDocuments is true. isOwner is checked last, so
 * a non-owner always fails.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.anyIsBusinessOrLite
import com.dorderio.app.utilities.activeUsersCanCreateDocuments
import org.json.JSONObject

/**
 * Owner only; business or lite accounts qualify, otherwise the project must be a template and
 * users able to create documents.
 */
internal object DuplicateCondition : (Project, JSONObject?, Boolean) -> Boolean {
  override fun invoke(project: Project, restrictions: JSONObject?, insideEditor: Boolean): Boolean = (anyIsBusinessOrLite() || project.usesTemplate && activeUsersCanCreateDocuments) && project.isOwner
}
