/*
 * Adds export extras to an intent and, when a target package is given, hands it to
 * DownloadProjectService.createShareIntent with the custom action.
 */
package com.dorderio.app.fragments

import android.content.Intent
import com.dorderio.app.network.DownloadProjectService

internal class ExportIntentConfigurer(
    private val split: Boolean,
    private val shrink: Boolean,
    private val zip: Boolean,
    private val shareToPackage: String?,
    private val customIntentAction: String?
) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        // If either flag is set, both extras are written, so shrink and split always arrive as a
        // pair.
        if (split || shrink)
            intent.putExtra("shrink", shrink).putExtra("split", split)

        if (zip)
            intent.putExtra("zip", true)

        shareToPackage?.let {
            DownloadProjectService.createShareIntent(intent, it, customIntentAction, false)
        }
    }
}
