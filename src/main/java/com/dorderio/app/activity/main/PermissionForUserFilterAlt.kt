/*
 * Predicate that keeps only permissions whose userId equals the given user's userIdInCompany.
 */
package com.dorderio.app.activity.main

import app.model.ProjectPermission
import app.model.User

class PermissionForUserFilterAlt(private val item: User) : (ProjectPermission) -> Boolean {
    override fun invoke(permission: ProjectPermission) = permission.userId == item.userIdInCompany
}
