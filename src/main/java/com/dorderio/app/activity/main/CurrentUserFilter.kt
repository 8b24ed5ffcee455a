/*
 * Predicate that is true for the user whose userIdInCompany equals the current user's.
 */
package com.dorderio.app.activity.main

import app.model.User

class CurrentUserFilter(private val currentUserIdInCompany: Long) : (User) -> Boolean {
    override fun invoke(user: User): Boolean = user.userIdInCompany == currentUserIdInCompany
}
