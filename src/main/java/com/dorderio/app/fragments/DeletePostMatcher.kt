/*
 * Predicate that is true for any post equal to the captured post.
 */
package com.dorderio.app.fragments

import app.model.ScheduledPost

class DeletePostMatcher(
  private val post: ScheduledPost
) : (ScheduledPost) -> Boolean {

  override fun invoke(p: ScheduledPost) = p == post
}
