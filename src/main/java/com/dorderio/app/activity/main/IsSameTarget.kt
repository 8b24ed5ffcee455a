/*
 * Predicate matching a SocialAccount equal, by ==, to the one given at construction.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount

internal class IsSameTarget(private val target: SocialAccount) : (SocialAccount) -> Boolean {
    override fun invoke(it: SocialAccount) = it == target
}
