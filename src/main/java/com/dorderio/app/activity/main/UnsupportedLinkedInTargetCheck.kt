/*
 * Same delegation as UnsupportedLinkedInItemCheck to
 * SchedulePostActivity.isUnsupportedLinkedInCompanyPage, kept as a separate singleton for targets.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount

/**
 * Predicate used to drop unsupported LinkedIn company pages from targets.
 */
internal object UnsupportedLinkedInTargetCheck : (SocialAccount) -> Boolean {
    override fun invoke(target: SocialAccount) = SchedulePostActivity.isUnsupportedLinkedInCompanyPage(target)
}
