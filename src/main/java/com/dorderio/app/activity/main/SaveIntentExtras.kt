/*
 * Intent modifier that marks the saving-error flow and passes whether the export flow should also
 * run.
 */
package com.dorderio.app.activity.main

import android.content.Intent

internal class SaveIntentExtras(val andShare: Boolean) : (Intent) -> Unit {
    override fun invoke(i: Intent) {
        i
            .putExtra("argSavingErrorFlow", true)
            .putExtra("argExportFlow", andShare)
    }
}
