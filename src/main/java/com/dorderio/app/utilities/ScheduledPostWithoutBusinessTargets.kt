/*
 * True when no target is a page, including posts with no targets.
 */
package com.dorderio.app.utilities

import app.model.ScheduledPost

private val scheduledPostWithoutBusinessTargets = { it: ScheduledPost -> it.targets.none { it.isPage } }
