/*
 * Predicate that is true for users with the same memberId as the given user.
 */
package com.dorderio.app.activity.main

import app.model.User

class SameUserFilter(private val item: User) : (User) -> Boolean {
    override fun invoke(user: User) = user.memberId == item.memberId
}
