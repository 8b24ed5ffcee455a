/*
 * A predicate that is true only for posts equal to the one given at construction.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost

internal class PostMatcher(private val post: ScheduledPost) : (ScheduledPost) -> Boolean {
    override fun invoke(post: ScheduledPost) = post == this.post
}
