/*
 * Wraps SchedulePostActivity.isUnsupportedLinkedInCompanyPage as a singleton function value,
 * returning exactly what that check returns.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount

/**
 * Same predicate, applied to the displayed items list.
 */
internal object UnsupportedLinkedInItemCheck : (SocialAccount) -> Boolean {
    override fun invoke(target: SocialAccount) = SchedulePostActivity.isUnsupportedLinkedInCompanyPage(target)
}
